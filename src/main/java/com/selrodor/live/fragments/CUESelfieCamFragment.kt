/*
 * Runs a timed selfie capture for a tone, then lets the user pick a filter and save or share the
 * result. onCUEDataUpdate picks the first SelfieCam matching the tone, and startSelfieCam shows
 * its title and bottom image, starts the preview and schedules a countdown whose end calls
 * takePicture. The captured bytes go to MediaViewModel, and its image result comes back through
 * mPhotoObserver to onPhotoReady, which displays the photo and switches to edit mode. Save and
 * share submit the photo with the chosen filter source; mPictureObserver then saves to the gallery
 * or opens sharing. A text result from sharing sets mForwardingEnabled, and forwardTo runs on the
 * next onResume that follows an onStop.
 */
package com.selrodor.live.fragments

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.drawable.Animatable
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.core.util.Pair
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.selrodor.live.R
import com.selrodor.live.SelfieCamListener
import com.selrodor.live.analytics.Analytics
import com.selrodor.live.analytics.AnalyticsEvent
import com.selrodor.live.camera.CameraController
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CUETone
import com.selrodor.live.model.selfiecam.Filter
import com.selrodor.live.model.selfiecam.SelfieCam
import com.selrodor.live.utils.AppExecutors
import com.selrodor.live.utils.LiveDataUtils
import com.selrodor.live.utils.cache.CueUtils
import com.selrodor.live.utils.cache.ResourceLoader
import com.selrodor.live.utils.cache.SelfieCamUtils
import com.selrodor.live.view.AutoFitTextureView
import com.selrodor.live.viewmodel.MediaViewModel
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.RotationOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.material.snackbar.Snackbar

/**
 * Receives capture events through onShutter and onPictureTaken, and gets the share dialog's choice
 * back through onShareOptionSelected.
 */
@Keep
class CUESelfieCamFragment : CUEBaseFragment(),
    CameraController.CameraCallback,
    ShareOptionsDialogFragment.OnShareOptionSelectionListener {

    companion object {
        private const val TAG = "CUESelfieCamFragment"

        /**
         * When false, every Log call guarded by this flag is skipped.
         */
        private const val DEBUG = false

        private const val SHARE_OPTION_DIALOG_TAG = "tag:share_options"

        /**
         * Picture type tags passed to submitPicture and matched in mPictureObserver to choose
         * between sharing and saving.
         */
        private const val PICTURE_TYPE_SHARE = "share"

        private const val PICTURE_TYPE_SAVE = "save"

        /** SelfieCam shutter animation duration. */
        private const val SHUTTER_ANIMATION_DURATION = 1000

        /**
         * Milliseconds used by both the slide step and the fade step of transitToEditMode.
         */
        private const val TRANSITION_DURATION = 300L

        /** Count down duration before the retaken picture is captured. */
        private const val RETAKE_PREPARE_DURATION = 5_000

        /**
         * Together with the height constant, gives the 4:5 aspect ratio applied to cameraView in
         * onCreateView.
         */
        private const val CAMERA_ASPECT_RATION_WIDTH = 4

        private const val CAMERA_ASPECT_RATION_HEIGHT = 5

        /** SelfieCam countdown timer interval. */
        private const val COUNT_DOWN_INTERVAL = 25

        /**
         * Request code passed to SelfieCamUtils.sharePicture.
         */
        private const val REQUEST_SHARE = 5

        /**
         * Request code for the system permission dialog used when
         * checkShouldShowPermissionsFragment is called with request = true.
         */
        private const val REQUEST_PERMISSIONS = 4

        /**
         * Checked in savePicture before any picture is written to the gallery.
         */
        private val SAVE_PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        @JvmStatic
        @Keep
        fun newInstance(tone: CUETone): CUESelfieCamFragment {
            // Stores the tone in the arguments bundle under "cue:tone", so the framework restores
            // it with the fragment.
            val fragment = CUESelfieCamFragment()
            val args = Bundle(1)
            args.putParcelable("cue:tone", tone)
            fragment.arguments = args
            return fragment
        }

        @SuppressLint("DefaultLocale")
        private fun formatSeconds(time: Long): String {
            // Converts milliseconds to seconds with one decimal in the device locale. For example,
            // 4975 gives 4.975, which prints as "5.0", or "5,0" in locales that use a comma.
            return String.format("%.1f", time.toFloat() / 1000)
        }

    }
    /**
     * Runs the delayed countdown start posted in startSelfieCam; onDestroyView clears all its
     * pending callbacks.
     */
    private val mMainHandler = Handler(
        Looper.getMainLooper()
    )

    /**
     * Set when a share text result arrives and cleared by forwardTo, so one result forwards at
     * most once.
     */
    private var mForwardingEnabled = false

    private lateinit var mRootContainer: View

    private lateinit var mCameraLayout: View

    private lateinit var mTitleView: TextView

    private lateinit var cameraView: AutoFitTextureView

    private lateinit var mCountDownView: TextView

    private lateinit var mBottomImageView: SimpleDraweeView

    private lateinit var mFiltersStub: ViewStub

    /**
     * Stays null until the filter stub is inflated, and doubles as the "already inflated" flag in
     * inflateFiltersLayout and transitToEditMode.
     */
    private var mFiltersLayout: View? = null

    private lateinit var filtersList: RecyclerView

    private lateinit var filtersAdapter: FiltersAdapter

    private lateinit var filtersSnapHelper: SnapHelper

    /**
     * Source of the filter shown now; sent with the photo in savePicture and sharePicture. Null
     * before any selection and after the no-filter entry.
     */
    private var mLastUsedSource: String? = null
    /**
     * The save, retake and share controls, enabled together in onPhotoReady and disabled together
     * in retakePhoto.
     */
    private val filterLayoutControls = ArrayList<View>(5)

    private lateinit var filterImage: SimpleDraweeView

    private lateinit var selfieImage: SimpleDraweeView

    private lateinit var shutterView: View

    /**
     * Non-null once a photo is ready; takePicture skips capture while it is set, and retakePhoto
     * clears it.
     */
    private var selfiePhoto: SelfieCamUtils.ImageResult? = null

    private var mCountDownTimer: CountDownTimer? = null

    private var mListener: SelfieCamListener? = null

    private var mShareText: String? = null

    /**
     * Set in onStop and cleared at the end of every onResume, so forwarding only happens on a
     * resume that follows a stop.
     */
    private var mLeftToShare = false

    private var mResult: Uri? = null

    private lateinit var mSelfieCamViewModel: MediaViewModel

    private var mSelfieCam: SelfieCam? = null

    /**
     * Ignores null, which means no image has been produced yet.
     */
    private val mPhotoObserver = Observer<SelfieCamUtils.ImageResult?> { image ->
        if (image != null) {
            onPhotoReady(image)
        }
    }

    /**
     * Only arms forwarding; forwardTo itself runs later from onResume.
     */
    private val mShareObserver = Observer<String?> { text ->
        if (text == null) return@Observer // result is not ready
        if (activity != null) {
            mForwardingEnabled = true
        }
    }

    /**
     * Handles the prepared picture for the type submitted with it. Returns early while no result
     * exists or the fragment is detached.
     */
    private val mPictureObserver = Observer<Pair<String, Uri>?> { pair ->
        if (pair == null || activity == null) {
            // result is not available yet
            return@Observer
        }
        val type = pair.first
        if (type == null) {
            Analytics.log(requireContext(), "Selfiecam: No type is defined")
            return@Observer
        }
        val pictureUri = pair.second
        if (pictureUri == null) {
            Analytics.log(requireContext(), "Selfiecam: No picture created")
            return@Observer
        }
        when (type) {
            PICTURE_TYPE_SHARE -> {
                // Demo tones skip the share options dialog and go straight to external sharing.
                if (tone.isDemo) {
                    shareVia(pictureUri)
                } else {
                    // Allowing state loss lets the dialog open even when the result arrives after
                    // the state was saved.
                    childFragmentManager.beginTransaction()
                        .add(ShareOptionsDialogFragment.newInstance(pictureUri, mShareText),
                            SHARE_OPTION_DIALOG_TAG)
                        .commitAllowingStateLoss()
                }
            }
            PICTURE_TYPE_SAVE -> {
                // A null result from saveToGallery makes displayPictureSavedMessage show the
                // generic error.
                mResult =
                    SelfieCamUtils.saveToGallery(
                        requireActivity(),
                        pictureUri,
                        "",
                        mSelfieCam?.shareText)
                displayPictureSavedMessage(mResult)
            }
        }
    }

    /**
     * Returns true only when every permission is granted; an empty array also gives true.
     * Otherwise it starts a request, through the system dialog or permissionController, and
     * returns false so the caller stops. Throws when the fragment is detached.
     */
    private fun checkShouldShowPermissionsFragment(
        permissions: Array<String>,
        request: Boolean
    ): Boolean {
        val activity = activity ?: throw IllegalStateException("Not attached to activity")
        val granted = permissions.all { activity.checkCallingOrSelfPermission(it) == PERMISSION_GRANTED }
        if (!granted) {
            if (request) {
                // request permissions with system UI
                requestPermissions(permissions, REQUEST_PERMISSIONS)
            } else {
                // request permissions with dedicated UI
                permissionController.requestPermissions(permissions)
            }
            return false
        }
        return true
    }

    /**
     * Null means saving failed and shows a short error; otherwise a long message offers an action
     * that opens the saved picture.
     */
    private fun displayPictureSavedMessage(uri: Uri?) {
        if (uri == null) {
            Snackbar.make(mRootContainer,
                getString(R.string.cue_generic_error_message),
                Snackbar.LENGTH_SHORT)
                .show()
        } else {
            Snackbar.make(mRootContainer,
                getString(R.string.selfie_cam_open_saved_message),
                Snackbar.LENGTH_LONG)
                .setAction(R.string.selfie_cam_open_saved_picture) {
                    SelfieCamUtils.viewPicture(mRootContainer.context, uri)
                }.show()
        }
    }

    private fun displayPictureSentToVideoBoardMessage() {
        Snackbar.make(mRootContainer,
            getString(R.string.selfie_cam_share_to_video_board_message),
            Snackbar.LENGTH_LONG)
            .show()
    }

    /**
     * Clears the flag before the URL checks, so even an early return uses up the pending forward.
     * Opens the URL directly when both title and body are empty, and otherwise asks first in a
     * dialog.
     */
    private fun forwardTo() {
        val selfieCam = mSelfieCam ?: return
        mForwardingEnabled = false
        val url = selfieCam.forwardingURL ?: return // no url defined
        if (TextUtils.isEmpty(url)) {
            // no forward url defined
            return
        }
        val titleText = selfieCam.forwardingTitle
        val messageText = selfieCam.forwardingBody
        if (TextUtils.isEmpty(titleText) && TextUtils.isEmpty(messageText)) {
            SelfieCamUtils.openUrl(requireContext(), url)
        } else {
            AlertDialog.Builder(requireContext())
                .setTitle(titleText)
                .setMessage(messageText)
                .setPositiveButton(R.string.selfie_cam_forwarding_dialog_open)
                { _: DialogInterface?, _: Int ->
                    SelfieCamUtils.openUrl(requireContext(), url)
                }.show()
        }
    }

    /**
     * Pops the first back stack entry and everything above it, and runs the pop at once. Requires
     * at least one entry, since getBackStackEntryAt throws on an empty back stack.
     */
    private fun goBack() {
        val fragmentManager = parentFragmentManager
        val backStackEntry = fragmentManager.getBackStackEntryAt(0)
        fragmentManager.popBackStack(backStackEntry.id,FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fragmentManager.executePendingTransactions()
    }

    /**
     * Builds the edit controls once, on the first switch to edit mode. Needs filtersAdapter from
     * startSelfieCam, because the lateinit property throws if read before it is set.
     */
    private fun inflateFiltersLayout() {
        if (!isAdded) return
        if (mFiltersLayout != null) return // already inflated
        val context = requireContext()
        val controlsLayout = mFiltersStub.inflate()
        mFiltersLayout = controlsLayout
        // Starts invisible so transitToEditMode can fade it in.
        controlsLayout.alpha = 0f
        filtersList = controlsLayout.findViewById(R.id.selfie_cam_filters_recycler_view)
        val saveListener = View.OnClickListener {
            savePicture()
        }
        val saveIcon = controlsLayout.findViewById<View>(R.id.selfie_cam_filters_save_icon).apply {
            setOnClickListener(saveListener)
        }
        val saveText = controlsLayout.findViewById<View>(R.id.selfie_cam_filters_save_text).apply {
            setOnClickListener(saveListener)
        }
        val retakeListener = View.OnClickListener {
            retakePhoto()
        }
        val retakeIcon = controlsLayout.findViewById<View>(R.id.selfie_cam_filters_retake_icon).apply {
            setOnClickListener(retakeListener)
        }
        val retakeText = controlsLayout.findViewById<View>(R.id.selfie_cam_filters_retake_text).apply {
            setOnClickListener(retakeListener)
        }
        val shareButton = controlsLayout.findViewById<View>(R.id.selfie_cam_filters_share_button).apply {
            setOnClickListener { sharePicture() }
        }
        filterLayoutControls.add(saveIcon)
        filterLayoutControls.add(saveText)
        filterLayoutControls.add(retakeIcon)
        filterLayoutControls.add(retakeText)
        filterLayoutControls.add(shareButton)

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        filtersList.setLayoutManager(layoutManager)
        filtersSnapHelper = LinearSnapHelper()
        filtersSnapHelper.attachToRecyclerView(filtersList)

        // List adapter
        filtersList.setAdapter(filtersAdapter)

        // Focus on central view
        val centerPosition: Int = filtersAdapter.getCenterPosition()
        // Jumps near the middle of the endless list first; the exact snap alignment waits for
        // layout.
        filtersList.scrollToPosition(centerPosition)
        val treeObserver = filtersList.getViewTreeObserver()
        // On the first layout in which the center item exists, snaps it exactly and removes
        // itself. If the item is not laid out yet, it waits for a later layout.
        treeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                val view = layoutManager.findViewByPosition(centerPosition)
                if (view == null) return
                scrollToFilterPosition(view, false)
                treeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        // Every scroll re-reads the item under the snap center and selects its filter, so the
        // filter follows the scrolling.
        filtersList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            /** Scroll listener that changes selected filter.  */
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val centerView = filtersSnapHelper.findSnapView(layoutManager) ?: return
                val position = filtersList.getChildLayoutPosition(centerView)
                onFilterSelected(position)
            }
        })
    }

    /**
     * Positions wrap through FiltersAdapter.getFilter, so any list position maps to a real filter.
     */
    private fun onFilterSelected(@IntRange(from = 0) position: Int) {
        val selectedFilterSource = filtersAdapter.getFilter(position).url
        // Skips repeated selection of the same source. After the no-filter entry the stored source
        // is null, so the same entry is applied again on the next scroll.
        if (mLastUsedSource != null && mLastUsedSource == selectedFilterSource) {
            return // same item selected
        }
        if (TextUtils.isEmpty(selectedFilterSource)) {
            // no filter used
            filterImage.setActualImageResource(0)
            filterImage.visibility = View.GONE
        } else {
            val context = requireContext()
            val imageResId = ResourceLoader.getResourceId(context, selectedFilterSource!!)
            // A positive id means the source names a bundled resource; anything else is loaded as
            // a URI.
            if (imageResId > 0) {
                filterImage.setActualImageResource(imageResId)
            } else {
                filterImage.setImageURI(selectedFilterSource)
            }
            filterImage.visibility = View.VISIBLE
        }
        mLastUsedSource = selectedFilterSource
    }

    /**
     * Ignores results that arrive after the fragment is detached.
     */
    private fun onPhotoReady(image: SelfieCamUtils.ImageResult) {
        if (activity == null) {
            return
        }
        if (DEBUG) {
            Log.w(TAG, "onPhotoReady $image")
        }
        selfiePhoto = image
        // Forces a rotation opposite to the capture rotation; for example, a rotation of 90
        // becomes 270.
        val request: ImageRequest = ImageRequestBuilder.newBuilderWithSource(image.uri)
            .setRotationOptions(RotationOptions.forceRotation(360 - image.rotation))
            .build()
        val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setControllerListener(object : BaseControllerListener<ImageInfo?>() {
                // Edit mode starts only once the photo has actually decoded and been shown.
                override fun onFinalImageSet(
                    id: String,
                    imageInfo: ImageInfo?,
                    animatable: Animatable?
                ) {
                    transitToEditMode()
                }
            })
            .build()
        selfieImage.visibility = View.VISIBLE
        selfieImage.controller = controller
        // Mirrors the photo horizontally.
        selfieImage.scaleX = -1f
        for (v in filterLayoutControls) {
            v.isEnabled = true
        }
    }

    /**
     * Cancels any running timer, so only one countdown runs at a time.
     */
    private fun resetCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer!!.cancel()
            mCountDownTimer = null
        }
        mCountDownView.visibility = View.GONE
    }

    /**
     * Retake photo.
     */
    private fun retakePhoto() {
        for (v in filterLayoutControls) {
            v.isEnabled = false
        }
        selfiePhoto = null
        selfieImage.visibility = View.GONE
        cameraView.visibility = View.VISIBLE
        cameraController.open(
            requireContext(),
            getCameraType(),
            isCaptureEnabled(),
            hasRecorder()
        )
        val activity = requireActivity()
        val rotationIndex = activity.windowManager.defaultDisplay.rotation
        cameraController.configure(
            cameraView.surfaceTexture,
            cameraView.width,
            cameraView.height,
            rotationIndex,
            true
        )
        cameraController.startPreview()
        startCountDown(RETAKE_PREPARE_DURATION.toLong())
    }

    /**
     * Initiates picture saving to gallery.
     */
    private fun savePicture() {
        if (!checkShouldShowPermissionsFragment(SAVE_PERMISSIONS, true)) {
            return
        }
        if (selfiePhoto == null) {
            if (DEBUG) Log.w(TAG, "Photo is not ready")
            return
        }

        when (val photo = selfiePhoto) {
            null -> {
                if (DEBUG) {
                    Log.w(TAG, "Photo is not ready")
                }
            }
            else -> mSelfieCamViewModel.submitPicture(
                PICTURE_TYPE_SAVE, photo.uri,
                mLastUsedSource, photo.rotation
            )
        }
    }

    /**
     * calculateDistanceToFinalSnap returns the {dx, dy} that centers the view; a null result means
     * no scroll is needed.
     */
    private fun scrollToFilterPosition(view: View, smooth: Boolean) {
        val layoutManager = filtersList.layoutManager ?: return
        val recyclerViewPosToSroll =
            filtersSnapHelper.calculateDistanceToFinalSnap(layoutManager, view)
        if (recyclerViewPosToSroll != null) {
            if (smooth) {
                filtersList.smoothScrollBy(recyclerViewPosToSroll[0], recyclerViewPosToSroll[1])
            } else {
                filtersList.scrollBy(recyclerViewPosToSroll[0], recyclerViewPosToSroll[1])
            }
        }
    }

    /**
     * Initiates picture sharing.
     */
    private fun sharePicture() {
        val photo = selfiePhoto
        if (photo != null) {
            mSelfieCamViewModel.submitPicture(
                PICTURE_TYPE_SHARE,
                photo.uri,
                mLastUsedSource,
                photo.rotation
            )
        } else if (DEBUG) {
            Log.w(TAG, "Photo is not ready")
        }
    }

    /**
     * @param pictureUri [Uri] that points to a file that should be shared.
     */
    private fun shareVia(pictureUri: Uri) {
        val sharedUri = SelfieCamUtils.sharePicture(this, pictureUri, "", mSelfieCam?.shareText, REQUEST_SHARE)
        if (sharedUri != null) {
            mSelfieCamViewModel.submitText(mSelfieCam?.forwardingURL)
            mResult = sharedUri
            mListener?.onSelfieCamResult(sharedUri)
        }
    }

    /**
     * Updates the label every 25 ms. For example, 5000 ms shows "5.0" and counts down toward
     * "0.0". On finish, takePicture runs on a background executor.
     */
    private fun startCountDown(@IntRange(from = 100) duration: Long) {
        resetCountDown()
        mCountDownView.visibility = View.VISIBLE
        // Start count down automatic capture
        mCountDownTimer = object : CountDownTimer(duration, COUNT_DOWN_INTERVAL.toLong()) {
            override fun onTick(millisUntilFinished: Long) {
                mCountDownView.text = formatSeconds(millisUntilFinished)
            }

            override fun onFinish() {
                mCountDownView.visibility = View.GONE
                AppExecutors.getInstance().backgroundExecutor().execute { takePicture() }
            }
        }.start()
    }

    /**
     * Uses the front-facing camera.
     */
    override fun getCameraType(): Int {
        return Camera.CameraInfo.CAMERA_FACING_FRONT
    }

    override fun isToneRequired(): Boolean {
        return true
    }

    override fun isCaptureEnabled(): Boolean {
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model belongs to this fragment, and the three observers are bound to this
        // fragment as lifecycle owner.
        mSelfieCamViewModel = ViewModelProvider(this)[MediaViewModel::class.java]
        LiveDataUtils.reObserve(mSelfieCamViewModel.getImageResult(), this, mPhotoObserver)
        LiveDataUtils.reObserve(mSelfieCamViewModel.getPictureResult(), this, mPictureObserver)
        LiveDataUtils.reObserve(mSelfieCamViewModel.getTextResult(), this, mShareObserver)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Results are reported only when the host activity implements SelfieCamListener.
        if (context is SelfieCamListener) {
            mListener = context
        }
    }

    /**
     * Always pops the stack through goBack and returns true.
     */
    override fun onBackPressed(): Boolean {
        goBack()
        return true
    }

    /**
     * Does nothing without selfie cam services or without capture permission; a missing permission
     * is requested through permissionController.
     */
    override fun onCUEDataUpdate(cueData: CUEData) {
        super.onCUEDataUpdate(cueData)
        val selfieCams = cueData.services?.selfieCams ?: return
        if (!checkShouldShowPermissionsFragment(CAPTURE_PERMISSIONS, false)) {
            return
        }
        mShareText = cueData.shareToVideoboardText
        val cueTone = tone
        val trigger = cueTone.trigger
        // Starts only the first cam that matches the tone, then stops looking.
        for (cam in selfieCams) {
            if (!CueUtils.matchesTone(cam, cueTone)) continue
            val timeOffset =
                CueUtils.getTriggerTimeOffset(cam, trigger, cueTone.detectionLatency)
            // Gives the time at which the picture is taken. For example, timestamp 100000, offset
            // 2000 and duration 8000 give 106000.
            val endTime = cueTone.timestamp - timeOffset + cam.duration
            startSelfieCam(cam, endTime)
            break
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.cue_fragment_selfie_cam, container, false)
        mRootContainer = root
        mCameraLayout = root.findViewById(R.id.selfie_cam_camera_layout)
        mTitleView = root.findViewById(R.id.selfie_cam_title_view)
        cameraView = root.findViewById(R.id.cue_texture_view)
        mCountDownView = root.findViewById(R.id.selfie_cam_count_down_view)
        mBottomImageView = root.findViewById(R.id.selfie_cam_bottom_image_view)
        mFiltersStub = root.findViewById(R.id.selfie_cam_filters_stub)
        filterImage = root.findViewById(R.id.selfie_cam_filters_image)
        selfieImage = root.findViewById(R.id.selfie_cam_image)
        shutterView = root.findViewById(R.id.selfie_cam_shutter_view)
        // Fits the bottom image inside its view without cropping.
        mBottomImageView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
        cameraView.setAspectRatio(CAMERA_ASPECT_RATION_WIDTH, CAMERA_ASPECT_RATION_HEIGHT)
        return root
    }

    /**
     * Drops the host listener, so no callbacks reach a detached activity.
     */
    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    /**
     * Hands the raw capture to the view model; the processed image returns through mPhotoObserver.
     */
    override fun onPictureTaken(data: ByteArray, rotation: Int) {
        if (DEBUG) {
            Log.i(TAG, "onPictureTaken: rotation=$rotation")
        }
        mSelfieCamViewModel.submitImage(data, rotation)
    }

    /**
     * Asks again for capture permission on each resume. Forwards only when the fragment was
     * stopped, a share text result arrived and a SelfieCam is active.
     */
    override fun onResume() {
        super.onResume()
        checkShouldShowPermissionsFragment(CAPTURE_PERMISSIONS, false)
        if (mLeftToShare && mForwardingEnabled && mSelfieCam != null) {
            forwardTo()
        }
        mLeftToShare = false
    }

    /**
     * Option 0 saves the picture for the tone and shows the video board message; option 1 shares
     * externally; any other value is ignored.
     */
    override fun onShareOptionSelected(which: Int, pictureUri: Uri) {
        when (which) {
            0 -> {
                mSelfieCamViewModel.saveImage(tone.id, pictureUri)
                displayPictureSentToVideoBoardMessage()
            }
            1 -> shareVia(pictureUri)
        }
    }

    /**
     * Shows a full overlay and fades it out over 1000 ms, then hides it.
     */
    override fun onShutter() {
        if (DEBUG) {
            Log.i(TAG, "onShutter")
        }
        shutterView.visibility = View.VISIBLE
        shutterView.alpha = 1f
        shutterView.animate()
            .alpha(0f)
            .withLayer()
            .setDuration(SHUTTER_ANIMATION_DURATION.toLong())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    shutterView.visibility = View.GONE
                }
            })
    }

    /**
     * Stops the countdown and marks that the fragment left the screen, which onResume uses to
     * decide on forwarding.
     */
    override fun onStop() {
        resetCountDown()
        mLeftToShare = true
        super.onStop()
    }

    override fun onDestroyView() {
        // the count down that the selfie cam delay would start
        mMainHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * SelfieCam does not work when in background
     */
    override fun isRunning(): Boolean {
        return false
    }

    override fun hasAutoFocus(): Boolean {
        return true
    }

    /**
     * Transition from the camera preview to the edit mode.
     */
    private fun transitToEditMode() {
        if (DEBUG) {
            Log.w(TAG, "transitToEditMode")
        }
        cameraView.visibility = View.GONE
        if (mFiltersLayout != null) {
            return
        }
        val animationAmplitude = mTitleView.height
        mCameraLayout.animate().translationY(-animationAmplitude.toFloat())
            .setDuration(TRANSITION_DURATION)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The animation can end after the fragment is removed, so views are left
                    // untouched then.
                    if (!isAdded) return //Fragment not added anymore
                    // hide titleView - nothing to edit now
                    mBottomImageView.visibility = View.GONE
                    mTitleView.visibility = View.GONE
                    mCameraLayout.translationY = 0f
                    inflateFiltersLayout()
                    mFiltersLayout?.animate()?.alpha(1f)?.setDuration(TRANSITION_DURATION)
                        ?.setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                cameraController.restartPreview()
                            }
                        })
                        ?.start()
                }
            }).start()
        mBottomImageView.animate().alpha(0f).setDuration(TRANSITION_DURATION).start()
    }

    /**
     * Start SelfieCam service.
     * This method schedules the timer that will invoke picture capture flow.
     *
     * @param selfieCam `SelfieCam` instance that described SelfieCam
     * @param endTime   timestamp at which the count down ends and the picture is taken
     */
    private fun startSelfieCam(selfieCam: SelfieCam, endTime: Long) {
        mSelfieCam = selfieCam
        val title = if (tone.isDemo) "selfie_cam_demo" else "selfie_cam"
        Analytics.track(
            requireContext(),
            AnalyticsEvent.Builder(title)
                .addParam("trigger", tone.trigger)
                .build())
        mListener?.onSelfieCamStarted(tone)
        resetCountDown()
        if (DEBUG) {
            Log.i(TAG, "Start SelfieCam: " + selfieCam.service.id)
        }
        // Show title
        mTitleView.text = selfieCam.titleText
        val bottomImageUrl = selfieCam.bottomImageUrl
        if (TextUtils.isEmpty(bottomImageUrl)) {
            mBottomImageView.setActualImageResource(0)
        } else {
            val context = requireContext()
            val imageResId = ResourceLoader.getResourceId(context, bottomImageUrl!!)
            if (imageResId > 0) {
                mBottomImageView.setActualImageResource(imageResId)
            } else {
                mBottomImageView.setImageURI(bottomImageUrl)
            }
        }
        cameraController.startPreview()

        // Setup filter items
        filtersAdapter = FiltersAdapter(
            requireContext(),
            selfieCam,
            View.OnClickListener { v ->
                val position = filtersList.getChildAdapterPosition(v)
                if (DEBUG) {
                    Log.d(TAG, "position=$position")
                    Log.d(TAG, "title=" + filtersAdapter.getFilterName(position))
                }
                scrollToFilterPosition(v, true)
            })

        // Initiate picture taking after the SelfieCam delay
        val startCountDownDelay = endTime - System.currentTimeMillis()
        mCountDownView.text = formatSeconds(startCountDownDelay)
        mCountDownView.visibility = View.VISIBLE
        mMainHandler.postDelayed(
            {
                startCountDown(endTime - System.currentTimeMillis())
            },
            selfieCam.delay.toLong()
        )
    }

    /**
     * Take picture.
     */
    private fun takePicture() {
        if (selfiePhoto == null) {
            cameraController.takePicture(this)
        }
    }

    /**
     * Endlessly scrolling adapter of the selectable filters.
     */
    private class FiltersAdapter(
        context: Context,
        selfieCam: SelfieCam,
        private val listener: View.OnClickListener
    ) : RecyclerView.Adapter<FiltersAdapter.FilterViewHolder>() {
        private val inflater: LayoutInflater
        private val hasNoFilterItem: Boolean = true
        private val filters: MutableList<Filter> = selfieCam.filters?.toMutableList() ?: ArrayList()

        init {
            inflater = LayoutInflater.from(context)
            // Add `No filter` filter
            filters.add(Filter(context.getString(R.string.selfie_cam_no_filter), null))
        }

        /** Returns center position.  */
        fun getCenterPosition(): Int {
            // Rounds half the item count down to a multiple of the filter count, which is index 0,
            // then steps back one to the no-filter entry. With two entries: 1073741823 becomes
            // 1073741822, then 1073741821, which maps to index 1, the no-filter entry.
            var center = itemCount / 2
            center -= center % filters.size
            if (hasNoFilterItem) {
                center--
            }
            return center
        }

        /** Returns filter name for selected position.  */
        fun getFilterName(@IntRange(from = 0) position: Int): String {
            return getFilter(position).name
        }

        fun getFilter(@IntRange(from = 0) position: Int): Filter {
            // Wraps any position into the list; for example, position 5 with 2 entries maps to
            // index 1.
            return filters[position % filters.size]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
            val view = inflater.inflate(R.layout.cue_li_selfie_cam_filter_text, parent, false)
            view.setOnClickListener(listener)
            return FilterViewHolder(view)
        }

        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            holder.titleView.text = getFilterName(position)
        }

        /**
         * A huge count makes the list look endless in both directions from the center.
         */
        override fun getItemCount(): Int {
            // infinite scroll
            return Integer.MAX_VALUE
        }

        class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The item layout's root must be a TextView, or this cast throws.
             */
            val titleView = itemView as TextView

        }
    }
}
