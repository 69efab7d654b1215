/*
 * Runs the main light-show screen: it shows a listening state until a tone arrives, reacts to
 * light-show start, end and cancel events from the base fragment, and lets the user take photos or
 * record video with the same button between shows. Score requests from a show register two
 * LiveData observers on the ScoreViewModel; a winning result makes the show's end inflate a
 * contact form, while a losing result or a finished submission releases the show and returns to
 * listening. An optional bottom-sheet section selector is driven by each CUEData update, and the
 * chosen section is persisted in SectionPreferences. The mIsRecording flag, set by
 * setRecordingEnabled, blocks the base UI while the camera is in use.
 */
package com.selrodor.live.fragments;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.selrodor.live.CUEController;
import com.selrodor.live.CueFlags;
import com.selrodor.live.R;
import com.selrodor.live.camera.CameraController;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.repository.ReviewController;
import com.selrodor.live.repository.ScoreRepository;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.cache.SectionPreferences;
import com.selrodor.live.utils.cache.SelfieCamUtils;
import com.selrodor.live.view.RecordTouchListener;
import com.selrodor.live.view.SectionAdapter;
import com.selrodor.live.viewmodel.ScoreViewModel;
import com.selrodor.live.viewmodel.request.LightShowRequest;
import com.selrodor.live.viewmodel.request.ScoreRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Keep
public class CUELightShowFragment extends BaseLightShowFragment implements RecordTouchListener.TouchRecordCallback,
        CameraController.CameraCallback {

    private static final boolean DEBUG = false;

    private static final String TAG = "CUELightShowFragment";

    private static final int REQUEST_PERMISSIONS = 0x04;
    private static final String[] SAVE_PERMISSIONS = new String[]{
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] RECORDING_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Shortest recording in milliseconds, compared against System.currentTimeMillis differences in
     * stopRecording.
     */
    private static final int MIN_RECORDING_TIME = 1500;

    /**
     * Matched ignoring case against entries of CUEData.getVersions in setDirectionsTextView.
     */
    private static final String VERSION_UNAVAILABLE = "UNAVAILABLE";

    private View mCameraOverlay;

    /**
     * Inflated lazily from mInstructionsStub on first display, so it stays null until the
     * instructions are shown once.
     */
    private View mInstructions;
    private View mInstructionsButton;
    private ViewStub mInstructionsStub;

    private LottieAnimationView mRecButton;
    /**
     * Attached by showRecodingDone before the save animation plays; when that animation ends it
     * loads the recording-button animation back at frame 0 and removes itself, so it fires once
     * per save and is re-added on the next one.
     */
    private final Animator.AnimatorListener mRecButtonAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            // Do nothing
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            mRecButton.setAnimation(R.raw.cue_recording_button);
            mRecButton.setFrame(0);
            mRecButton.removeAnimatorListener(this);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Do nothing
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            // Do nothing
        }
    };

    /**
     * True between onTouchDown and restoreToneListening; isUiBlocked reports it and stopRecording
     * ignores calls while it is false.
     */
    private boolean mIsRecording;
    /**
     * Start time in milliseconds of the current video, set in startRecording and read by
     * stopRecording.
     */
    private long mRecodingTime;

    private TextView mSubmitForm;
    private ViewStub mFormStub;
    private View mFormView;
    private TextInputLayout mFormFullnameLayout;
    private TextInputLayout mFormEmailLayout;
    private TextInputLayout mFormPhoneLayout;
    private EditText mFormFullname;
    private EditText mFormEmail;
    private EditText mFormPhone;
    private TextView mWinnerMessage;
    private View mBanner;
    private View mIconContainer;
    private SimpleDraweeView mLightShowImageForeground;
    private View mLightShowColorBackground;
    private SimpleDraweeView mLightShowImageBackground;
    private TextView mLightShowDirectionsLabel;

    private CUEData mCueData;

    /**
     * Code of the most recent LightShowRequest, recorded in processRequest and passed to the
     * review check when a show ends; reset to 0 on cancel.
     */
    private int mLastFlashRequest = 0;
    @Nullable
    private ScoreRepository.Results mScoreResult;
    private ReviewController mReviewController;
    private View mContentContainer;
    private View mSectionsSelector;
    private BottomSheetBehavior mSectionsBehavior;
    private SectionAdapter mSectionsAdapter;
    private RecyclerView mSectionsList;
    private TextView mSectionsTitle;

    private boolean mSubmitted;
    private ScoreViewModel mScoreViewModel;
    @NonNull
    private final Observer<ScoreRepository.Results> mWinnerObserver = new Observer<ScoreRepository.Results>() {
        @Override
        public void onChanged(@Nullable ScoreRepository.Results results) {
            // A null result is stored too, which clears any earlier winner so onLightShowEnded
            // will not open the form.
            if (results == null || results.isWinner()) {
                mScoreResult = results;
            } else {
                // not a winner, release the lightshow object
                releaseLightShow();
            }
        }
    };
    @NonNull
    private final Observer<Boolean> mFormDataObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean submitted) {
            // Null values are ignored and leave mSubmitted and the form unchanged.
            if (submitted == null) {
                return;
            }
            mSubmitted = submitted;
            if (mSubmitted) {
                releaseLightShow();
            } else if (mSubmitForm != null) {
                mSubmitForm.setEnabled(true);
            } else {
                // we've received form data submission status and now we are about to release lightshow object
                releaseLightShow();
            }
        }
    };

    @Keep
    public static CUELightShowFragment newInstance() {
        return new CUELightShowFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cue_fragment_light_show, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContentContainer = view.findViewById(R.id.cue_ls_content_container);
        mSectionsSelector = view.findViewById(R.id.cue_section_selector);
        mSectionsList = view.findViewById(R.id.cue_section_selector_list);
        mSectionsBehavior = BottomSheetBehavior.from(mSectionsSelector);
        // A selection is saved and shown in the title only when the adapter reports an index of 0
        // or more; the sheet collapses whether or not anything was chosen.
        view.findViewById(R.id.cue_section_selector_submit).setOnClickListener(v -> {
            int index = mSectionsAdapter.getSelectedIndex();
            if (index >= 0) {
                String section = mSectionsAdapter.getSection(index);
                SectionPreferences.create(requireContext()).setSection(section);
                setSectionTitleText(section);
            }
            mSectionsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });
        mSectionsTitle = view.findViewById(R.id.cue_section_selector_title);
        mSectionsTitle.setOnClickListener(v -> {
            if (mSectionsBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                mSectionsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                mSectionsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        // Only the fully expanded and fully collapsed states swap the arrow icon; intermediate
        // states keep the current one.
        mSectionsBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        setSectionsSelectorState(true);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        setSectionsSelectorState(false);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Do nothing
            }
        });

        mCameraOverlay = view.findViewById(R.id.light_show_camera_overlay);
        mRecButton = view.findViewById(R.id.light_show_record);
        mRecButton.setOnTouchListener(new RecordTouchListener(CUELightShowFragment.this));

        mIconContainer = view.findViewById(R.id.light_show_logo_container);
        mLightShowImageBackground = view.findViewById(R.id.light_show_image_background);
        mLightShowColorBackground = view.findViewById(R.id.light_show_color_background);
        mLightShowImageForeground = view.findViewById(R.id.light_show_image_foreground);
        mBanner = view.findViewById(R.id.light_show_home_banner);
        mFormStub = view.findViewById(R.id.light_show_winner_form);
        mInstructionsButton = view.findViewById(R.id.cue_ls_instructions);
        mInstructionsButton.setOnClickListener(view1 -> setInstructionsVisible(true));
        mInstructionsStub = view.findViewById(R.id.cue_ls_instructions_view);

        mLightShowDirectionsLabel = view.findViewById(R.id.light_show_directions_label);

        // While test mode is set, the logo animation is cancelled here and
        // displayListeningLabelWithFadeTime also skips the directions animation.
        if (CueFlags.testMode.get()) {
            // stop the logo animation while test mode is set
            LottieAnimationView animationView = view.findViewById(R.id.light_show_logo_animation);
            animationView.cancelAnimation();
        }

        // Starts in the listening state; the call does nothing if the fragment is detached and
        // hides the label if a tone is already held.
        displayListeningLabelWithFadeTime(true);
    }

    @Override
    protected void onCUEDataUpdate(@NonNull CUEData data) {
        // With the selector disabled, the stored section is cleared to null so getSection reports
        // none, and the selector is hidden through the null branch of setupSectionSelector.
        super.onCUEDataUpdate(data);
        mCueData = data;

        if (data.isSectionSelectorEnabled()) {
            setupSectionSelector(data.getServices().getSections());
        } else {
            SectionPreferences.create(requireContext()).setSection(null);
            setupSectionSelector(null);
        }
        setDirectionsTextView(data);
    }

    @Override
    protected int getCameraType() {
        return -1;
    }

    @Override
    protected boolean hasRecorder() {
        return true;
    }

    @Override
    protected boolean isCaptureEnabled() {
        return true;
    }

    @Override
    protected boolean hasAutoFocus() {
        return true;
    }

    @MainThread
    private void resetListeningState() {
        // The listening-label call hides the section selector while a tone is held, so the last
        // line reapplies selector visibility from the current data regardless of tone.
        displayListeningLabelWithFadeTime(true);
        mLightShowImageBackground.setActualImageResource(R.drawable.cue_nmbg);
        mLightShowImageForeground.setVisibility(View.GONE);
        mLightShowColorBackground.setVisibility(View.GONE);

        setSectionSelectorVisibility(hasSectionsSelector());
    }

    @Override
    protected boolean isUiBlocked() {
        return mIsRecording;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The review controller and the fragment-scoped view model are created here, so onStart,
        // onDetach and the score methods expect this to have run first.
        mReviewController = new ReviewController(requireContext());
        mScoreViewModel = ViewModelProviders.of(this).get(ScoreViewModel.class);
    }

    @Override
    public void onStart() {
        super.onStart();

        // MODE_DEFAULT is set on the controller holder each time the fragment starts, before the score
        // view model is started.
        getCueControllerHolder().setMode(CUEController.MODE_DEFAULT);
        mScoreViewModel.startScoreQueries();
    }

    @Override
    public void onResume() {
        super.onResume();

        resetListeningState();
    }

    @Override
    public void onDetach() {
        // The view model is cleared before the base detach runs.
        mScoreViewModel.stopScoreQueries();
        super.onDetach();
    }

    @StringRes
    @Override
    protected int getTitle() {
        return R.string.cue_app_name;
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are consumed in priority order: close instructions, then cancel a running
        // show, then collapse an open section sheet, and only then defer to the base class.
        if (isInstructionsVisible()) {
            setInstructionsVisible(false);
            return true;
        }

        if (isRunning()) {
            onLightShowCanceled();
            return true;
        } else if (hasSectionsSelector()) {
            if (mSectionsBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                mSectionsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return true;
            }
        }

        if (hasSectionsSelector()) {
            if (mSectionsBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                mSectionsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return true;
            }
        }

        return super.onBackPressed();
    }

    @Override
    protected void onLightShowEnded(@NonNull LightShow lightShow) {
        super.onLightShowEnded(lightShow);

        // Only a stored winning result opens the form; otherwise the review controller decides
        // from the last request code and current data whether to ask for a review.
        if (mScoreResult != null && mScoreResult.isWinner()) {
            // The stub is inflated when the first winning show ends; later wins show the same form
            // again. The form fields stay null until then.
            if (mFormStub.getParent() != null) {
                mFormView = mFormStub.inflate();
            }
            mFormView.setVisibility(View.VISIBLE);
            mFormFullname = mFormView.findViewById(R.id.cue_trivia_form_fullname);
            mFormEmail = mFormView.findViewById(R.id.cue_trivia_form_email);
            mFormPhone = mFormView.findViewById(R.id.cue_trivia_form_phone);

            mSubmitForm = mFormView.findViewById(R.id.cue_trivia_form_submit);

            mFormFullnameLayout = mFormView.findViewById(R.id.cue_trivia_form_fullname_layout);
            mFormEmailLayout = mFormView.findViewById(R.id.cue_trivia_form_email_layout);
            mFormPhoneLayout = mFormView.findViewById(R.id.cue_trivia_form_phone_layout);

            mWinnerMessage = mFormView.findViewById(R.id.cue_lightshow_winner_message);

            String message = lightShow.getWinnerMessage();
            if (!TextUtils.isEmpty(message)) {
                mWinnerMessage.setText(message);
            } else {
                // With no winner message from the show, the text comes from the template, filled
                // with the empty message and the rank and total taken from getRank.
                mWinnerMessage.setText(getString(R.string.trivia_form_result_title_template,
                        message,
                        mScoreResult.getRank().getRank(),
                        mScoreResult.getRank().getOf()));
            }

            mSubmitForm.setOnClickListener(v -> submitForm());
        } else if (mReviewController.shouldRequestReview(mLastFlashRequest, mCueData)) {
            mReviewController.requestReview(requireActivity(), getTone().getId());
        }

        // The tone is cleared on both paths so the listening state can show again.
        clearTone();
    }

    @Override
    protected void onLightShowStarted(@NonNull LightShow lightShow) {
        super.onLightShowStarted(lightShow);

        mIconContainer.setVisibility(View.GONE);
        setInstructionsVisible(false);
        displayListeningLabelWithFadeTime(false);
    }

    @Override
    protected void onLightShowCanceled() {
        // reset the last request
        mLastFlashRequest = 0;
        mScoreResult = null;
        resetListeningState();
        super.onLightShowCanceled();
        clearTone();
    }

    @Override
    protected void releaseLightShow() {
        super.releaseLightShow();
        // Observers are removed first so further LiveData emissions cannot call back into this
        // method; then the form is hidden and the score and submission state are reset.
        unregisterScoreObserver();
        if (mFormView != null) {
            mFormView.setVisibility(View.GONE);
        }
        mScoreResult = null;
        mSubmitted = false;
        resetListeningState();
    }

    private boolean isInstructionsVisible() {
        return mInstructions != null && mInstructions.getVisibility() == View.VISIBLE;
    }

    /**
     * Showing inflates the stub on first use and hides the instructions button; hiding does
     * nothing until the view has been inflated at least once. The action bar mode is switched
     * along with the visibility.
     */
    private void setInstructionsVisible(boolean visible) {
        if (visible) {
            if (mInstructions == null) {
                mInstructions = mInstructionsStub.inflate();
            }

            mInstructionsButton.setVisibility(View.GONE);
            mInstructions.setVisibility(View.VISIBLE);

            setActionBarMode(false);
        } else {
            if (mInstructions != null) {
                mInstructionsButton.setVisibility(View.VISIBLE);
                mInstructions.setVisibility(View.GONE);

                setActionBarMode(true);
            }
        }
    }

    /**
     * Enabling hides the camera overlay, logo and all light-show imagery for capture; disabling
     * restores them, re-enables the record button that takePicture disabled and shows the
     * listening label only when no show is running. mIsRecording is updated last.
     */
    private void setRecordingEnabled(boolean enabled) {
        if (enabled) {
            mIconContainer.animate().alpha(0).start();
            mCameraOverlay.setVisibility(View.GONE);
            displayListeningLabelWithFadeTime(false);
            mLightShowImageForeground.setVisibility(View.GONE);
            mLightShowImageBackground.setVisibility(View.GONE);
            mLightShowColorBackground.setVisibility(View.GONE);
        } else {
            mIconContainer.animate().alpha(1).start();
            mCameraOverlay.setVisibility(View.VISIBLE);
            if (!isRunning()) {
                displayListeningLabelWithFadeTime(true);
            }
            mLightShowImageForeground.setVisibility(View.VISIBLE);
            mLightShowImageBackground.setVisibility(View.VISIBLE);
            mLightShowColorBackground.setVisibility(View.VISIBLE);
            mRecButton.setEnabled(true);
        }

        mIsRecording = enabled;
    }

    @SuppressLint("SwitchIntDef")
    @Override
    protected boolean processRequest(@NonNull LightShowRequest request) {
        // The code is recorded before delegating, so requests the base class handles are
        // remembered as well.
        mLastFlashRequest = request.code;

        if (super.processRequest(request)) {
            return true;
        }

        switch (request.code) {
            // FLASH_SCORE is treated as a score request: observers are attached before the request so
            // its results reach mWinnerObserver and mFormDataObserver.
            case FLASH_SCORE:
                registerScoreObserver();
                processScoreRequest((ScoreRequest) request);
                break;
            default:
                // not a score request
                return false;
        }

        return true;
    }

    @Override
    protected void onToneHandled(@NonNull CUETone tone) {
        mIconContainer.setVisibility(View.GONE);
        displayListeningLabelWithFadeTime(false);
    }

    @MainThread
    private void displayListeningLabelWithFadeTime(boolean show) {
        // Guarded because this runs from lifecycle and light-show callbacks that may arrive when
        // the fragment is not attached and requireContext would throw.
        if (!isAdded()) {
            return;
        }

        // Any held tone forces the hidden state, so callers passing true while a tone is active
        // still get the label hidden.
        if (getTone() != null) {
            show = false;
        }

        if (show) {
            mBanner.setVisibility(View.VISIBLE);
            mIconContainer.setVisibility(View.VISIBLE);
            mInstructionsButton.setVisibility(View.VISIBLE);
            mLightShowDirectionsLabel.setVisibility(View.VISIBLE);
            if (!CueFlags.testMode.get()) {
                // do not start animation while test mode is set
                mLightShowDirectionsLabel.startAnimation(
                        AnimationUtils.loadAnimation(requireContext(), R.anim.cue_ligthshow_direction_animation));
            }

            setSectionSelectorVisibility(hasSectionsSelector());
        } else {
            mBanner.setVisibility(View.GONE);
            mIconContainer.setVisibility(View.GONE);
            mInstructionsButton.setVisibility(View.GONE);
            mLightShowDirectionsLabel.clearAnimation();
            mLightShowDirectionsLabel.setVisibility(View.GONE);

            setSectionSelectorVisibility(false);
        }
    }

    @Override
    boolean possibleLightShowByTone(@Nullable CUEData cueData, @Nullable String toneId) {
        List<String> list;
        // The demo trigger comes from the data when it is non-empty, otherwise from a string
        // resource; a tone id equal to it never counts as a possible light show, and all other ids
        // go to the base check.
        if (cueData == null || TextUtils.isEmpty(cueData.getDemoTriggerLightShow())) {
            list = Collections.singletonList(getResources().getString(R.string.cue_demo_ls_trigger_03));
        } else {
            list = Collections.singletonList(cueData.getDemoTriggerLightShow());
        }

        // exclude demo lightshow
        if (list.contains(toneId)) {
            return false;
        }

        return super.possibleLightShowByTone(cueData, toneId);
    }

    private void showRecodingDone() {
        // Any running animation is cancelled before the listener is attached, so only the save
        // animation's end restores the recording button.
        mRecButton.cancelAnimation();
        mRecButton.addAnimatorListener(mRecButtonAnimationListener);
        mRecButton.setAnimation(R.raw.cue_recording_save);
        mRecButton.playAnimation();
    }

    private void restoreToneListening() {
        // Tone listening is restarted before the recording UI is torn down, reversing the order
        // used in onTouchDown.
        startToneListening();
        setRecordingEnabled(false);
    }

    /**
     * Returns false with no UI change when storage permission is missing (a request is made) or
     * the camera fails to start; otherwise it enters the recording UI, stops tone listening and
     * plays the record-button animation.
     */
    @Override
    public boolean onTouchDown() {
        if (!checkShouldShowPermissionsFragment(SAVE_PERMISSIONS, true)) {
            // Request save permissions.
            return false;
        }

        if (!getCameraController().start()) {
            // Can't start camera.
            return false;
        }

        setRecordingEnabled(true);
        stopToneListening();

        mRecButton.cancelAnimation();
        mRecButton.setAnimation(R.raw.cue_recording_button);
        mRecButton.playAnimation();

        return true;
    }

    @Override
    public void takePicture() {
        // The button stays disabled until setRecordingEnabled(false) runs after the picture
        // arrives.
        mRecButton.setEnabled(false);
        getCameraController().takePicture(this);
    }

    @Override
    public void onShutter() {

    }

    /**
     * The context is captured on the calling thread before the photo is saved and added to the
     * gallery on the disk executor; meanwhile the preview restarts and listening is restored
     * without waiting for the save to finish.
     */
    @Override
    public void onPictureTaken(@NonNull byte[] bytes, int rotation) {
        if (!isAdded()) {
            return;
        }

        final Context context = requireContext();
        AppExecutors.getInstance().diskIO().execute(() -> {
            SelfieCamUtils.ImageResult result = SelfieCamUtils.savePhoto(context, bytes, rotation);
            if (result != null) {
                SelfieCamUtils.saveToGallery(context, result.getUri(), "", "");
            }
        });

        getCameraController().restartPreview();

        showRecodingDone();
        restoreToneListening();
    }

    @Override
    public void startRecording() {
        // Without camera and audio permission this returns after requesting them, and no file is
        // created or start time set.
        if (!checkShouldShowPermissionsFragment(RECORDING_PERMISSIONS, true)) {
            // Request video recording permissions.
            return;
        }

        File file = SelfieCamUtils.createImageFile(requireContext(), ".mp4");
        // A null file leaves recording unstarted and mRecodingTime unchanged.
        if (file != null) {
            getCameraController().startRecording(file);
            mRecodingTime = System.currentTimeMillis();
        }
    }

    @Override
    public void stopRecording() {
        if (!mIsRecording) {
            return;
        }

        // For example, a release 600 ms after start is below 1500, so the stop is posted to run
        // 900 ms later; a release at 2000 ms stops immediately. The save animation starts right
        // away in both cases.
        long recordingTime = System.currentTimeMillis() - mRecodingTime;

        if (recordingTime < MIN_RECORDING_TIME) {
            //wait before stop if recording too short
            mRecButton.postDelayed(() -> {
                stopCameraRecording();
                restoreToneListening();
            }, MIN_RECORDING_TIME - recordingTime);
        } else {
            stopCameraRecording();
            restoreToneListening();
        }

        showRecodingDone();
    }

    private void stopCameraRecording() {
        // The returned URI's path is passed to the media scanner; a null URI skips scanning.
        Uri fileUri = getCameraController().stopRecording();

        if (fileUri != null) {
            SelfieCamUtils.scanFile(requireContext(), fileUri.getPath());
        }
    }

    /**
     * True only with data loaded, the selector flag on and a non-null, non-empty sections array.
     */
    public boolean hasSectionsSelector() {
        return mCueData != null && mCueData.isSectionSelectorEnabled()
                && mCueData.getServices().getSections() != null
                && mCueData.getServices().getSections().length > 0;
    }

    private void setSectionSelectorVisibility(boolean hasSectionSelector) {
        if (hasSectionSelector) {
            mSectionsSelector.setVisibility(View.VISIBLE);
            // The content gets bottom padding equal to the selector title height while the
            // selector is visible, and the padding is removed when it is hidden.
            mContentContainer.setPadding(0, 0, 0,
                    getResources().getDimensionPixelSize(R.dimen.cue_section_selector_title_height));
            // The title is refreshed only when a section is stored; otherwise the existing title
            // text stays.
            String section = getSection();
            if (section != null) {
                setSectionTitleText(section);
            }
        } else {
            mSectionsSelector.setVisibility(View.GONE);
            mContentContainer.setPadding(0, 0, 0, 0);
        }
    }

    private void setSectionTitleText(@NonNull String section) {
        String template = getResources()
                .getString(R.string.cue_section_selector_title_section_template, section);
        mSectionsTitle.setText(template);
    }

    @Nullable
    @Override
    protected String getSection() {
        // Read from SectionPreferences on every call, so it reflects the latest selection saved by
        // the submit button or cleared by a data update.
        return SectionPreferences.create(requireContext()).getSection();
    }

    private void setDirectionsTextView(@NonNull CUEData cueData) {
        String directions = cueData.getDirections();
        // A null directions string leaves the label's previous text in place.
        if (directions != null) {
            mLightShowDirectionsLabel.setText(directions);
        }
        String[] versions = cueData.getVersions();
        if (versions == null) {
            return;
        }

        // scans up to the first unavailable version, without further effect
        for (String version: versions) {
            if (version.equalsIgnoreCase(VERSION_UNAVAILABLE)) {
                break;
            }
        }
    }

    private void setupSectionSelector(@Nullable String[] sections) {
        if (sections == null || sections.length == 0) {
            setSectionSelectorVisibility(false);
            return;
        }

        setSectionSelectorVisibility(true);
        Context context = requireContext();

        // The layout manager is set only once, while no adapter exists yet, but the adapter is
        // rebuilt on every data update with the new sections.
        if (mSectionsAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            mSectionsList.setLayoutManager(layoutManager);
        }

        mSectionsAdapter = new SectionAdapter(context, sections);
        mSectionsList.setAdapter(mSectionsAdapter);

        // A stored section is looked up in the new array and that position is scrolled to and
        // marked selected.
        String section = getSection();
        if (!TextUtils.isEmpty(section)) {
            int index = Arrays.asList(sections).indexOf(section);
            mSectionsList.scrollToPosition(index);
            mSectionsAdapter.selectSection(index);
        }
    }

    private void setSectionsSelectorState(boolean expanded) {
        Drawable drawable;
        if (expanded) {
            drawable = getResources().getDrawable(R.drawable.cue_ic_collapse_arrow);
        } else {
            drawable = getResources().getDrawable(R.drawable.cue_ic_expand_arrow);
        }
        // Bounds are set explicitly because setCompoundDrawables draws with the drawable's own
        // bounds, unlike the intrinsic-bounds variant.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mSectionsTitle.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Returns true only when every listed permission is granted; if any is missing it asks for
     * them and returns false, so callers abort and the user must retry. It throws when the
     * fragment has no activity.
     */
    private boolean checkShouldShowPermissionsFragment(@NonNull String[] permissions,
                                                       boolean displayRationale) {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Not attached to activity");
        }

        boolean permissionResult = true;
        for (String permission : permissions) {
            // The loop keeps going after a denial, but the short-circuit skips the remaining
            // permission checks.
            permissionResult = permissionResult &&
                    activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }

        if (!permissionResult) {
            if (displayRationale) {
                // The true branch asks through the fragment with REQUEST_PERMISSIONS; the false
                // branch hands the request to the permission controller.
                requestPermissions(permissions, REQUEST_PERMISSIONS);
            } else {
                getPermissionController().requestPermissions(permissions);
            }
        }

        return permissionResult;
    }

    private void processScoreRequest(@NonNull ScoreRequest request) {
        // The answer is true only when the held tone's id is 0, and it is sent with the current
        // data, the light show's service and the request payload.
        boolean answer = getTone().getId() == 0;
        mScoreViewModel.submitLightshow(mCueData, getLightShow().getService(), answer, request.data);
    }

    private void registerScoreObserver() {
        // Both observers are tied to this fragment's lifecycle and removed again in
        // unregisterScoreObserver when the show is released.
        LiveDataUtils.reObserve(mScoreViewModel.getScoreResult(), this, mWinnerObserver);
        LiveDataUtils.reObserve(mScoreViewModel.getFormResult(), this, mFormDataObserver);
    }

    private void unregisterScoreObserver() {
        mScoreViewModel.getScoreResult().removeObserver(mWinnerObserver);
        mScoreViewModel.getFormResult().removeObserver(mFormDataObserver);
    }

    private void submitForm() {
        final String fullName = mFormFullname.getText().toString();
        final String email = mFormEmail.getText().toString();
        final String phone = mFormPhone.getText().toString();

        // Every field is checked without stopping early, so all invalid fields show their errors
        // together; for example, a filled name, an email of "a@" and an empty phone give two
        // errors and no submission.
        boolean valid = true;

        if (TextUtils.isEmpty(fullName)) {
            mFormFullnameLayout.setError(getText(R.string.trivia_form_fullname_error));
            valid = false;
        } else {
            // A passing field has its error cleared and the error area disabled, removing a
            // message left by an earlier attempt.
            mFormFullnameLayout.setError(null);
            mFormFullnameLayout.setErrorEnabled(false);
        }

        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mFormEmailLayout.setError(getText(R.string.trivia_form_email_error));
            valid = false;
        } else {
            mFormEmailLayout.setError(null);
            mFormEmailLayout.setErrorEnabled(false);
        }

        if (TextUtils.isEmpty(phone) || !Patterns.PHONE.matcher(phone).matches()) {
            mFormPhoneLayout.setError(getText(R.string.trivia_form_phone_error));
            valid = false;
        } else {
            mFormPhoneLayout.setError(null);
            mFormPhoneLayout.setErrorEnabled(false);
        }

        if (valid) {
            // The button stays disabled until mFormDataObserver gets a result: true releases the
            // show, false enables the button again.
            mScoreViewModel.submitForm(getLightShow().getService(), fullName, email, phone);
            mSubmitForm.setEnabled(false);
        }
    }
}
