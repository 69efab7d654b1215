/*
 * Gives capture screens a shared base: it looks up a permission controller and a tone controller
 * holder when attached, and ties tone listening to resume and pause. When the screen's TextureView
 * surface appears, it opens the camera chosen by the subclass, configures it for the surface size
 * and display rotation, and then calls onCameraReady. Destroying the surface releases the camera.
 * Subclasses choose the camera and may turn on autofocus, capture and recording through the
 * protected hooks.
 */
package com.selrodor.live.fragments;

import android.Manifest;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrodor.live.CUEControllerHolder;
import com.selrodor.live.CUEPermissionController;
import com.selrodor.live.CueFlags;
import com.selrodor.live.R;
import com.selrodor.live.camera.CameraController;
import com.selrodor.live.utils.SupportFragmentUtils;

public abstract class CUEBaseFragment extends BaseToneFragment implements TextureView.SurfaceTextureListener {
    private static final String TAG = "CUEBaseFragment";
    private static final boolean DEBUG = false;

    /**
     * Audio recording and camera, the permissions a capture screen needs.
     */
    protected static final String[] CAPTURE_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    @NonNull
    private CUEControllerHolder mCueControllerHolder;
    @NonNull
    private CUEPermissionController mPermissionController;
    @NonNull
    private final CameraController mCameraController = new CameraController();

    protected CameraController getCameraController() {
        return mCameraController;
    }

    @NonNull
    protected CUEControllerHolder getCueControllerHolder() {
        return mCueControllerHolder;
    }

    protected CUEPermissionController getPermissionController() {
        return mPermissionController;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // Both collaborators are resolved on every attach, so the getters return values only after
        // onAttach has run.
        mPermissionController = SupportFragmentUtils.getListener(this, CUEPermissionController.class);
        mCueControllerHolder = SupportFragmentUtils.getListener(this, CUEControllerHolder.class);
    }

    /**
     * Runs after open and configure have succeeded. Subclasses that override it should still start
     * the preview if they want one.
     */
    protected void onCameraReady(@NonNull final SurfaceTexture surface) {
        mCameraController.startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tone listening runs only while the fragment is resumed: it stops on every pause and
        // restarts on every resume.
        stopToneListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        startToneListening();
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull final SurfaceTexture surface, final int width, final int height) {
        final int cameraId;
        // In debug mode the Integer.MIN_VALUE marker is forced, so no camera is opened at all.
        if (!CueFlags.debugMode.get()) {
            cameraId = getCameraType();
        } else {
            cameraId = Integer.MIN_VALUE;
        }

        // Integer.MIN_VALUE means that no camera should be opened
        if (cameraId == Integer.MIN_VALUE) {
            return;
        }

        // An open failure surfaces as a RuntimeException. The method then shows the generic error
        // and returns before configure and onCameraReady run.
        try {
            mCameraController.open(requireContext(), cameraId, isCaptureEnabled(), hasRecorder());
        } catch (RuntimeException ex) {
            Log.e(TAG, "Could not initialize camera");
            displayGenericErrorMessage();

            return;
        }

        // The current display rotation and the surface size let the controller match the preview
        // to the screen.
        final int deviceRotation = requireActivity().getWindowManager().getDefaultDisplay().getRotation();
        final boolean autoFocus = hasAutoFocus();
        mCameraController.configure(surface, width, height, deviceRotation, autoFocus);

        onCameraReady(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull final SurfaceTexture surface) {
        // Returning true tells the TextureView that the surface texture may be released along with
        // it.
        mCameraController.release();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull final SurfaceTexture surface, final int width, final int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull final SurfaceTexture surface) {
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Layouts without a cue_texture_view only log a warning, and the camera is then never
        // opened.
        final TextureView textureView = view.findViewById(R.id.cue_texture_view);
        if (textureView != null) {
            textureView.setSurfaceTextureListener(this);
        } else {
            Log.w(TAG, "Fail to get TextureView by R.id.cue_texture_view ID");
        }
    }

    /**
     * Returns the camera to open, or Integer.MIN_VALUE for no camera.
     */
    protected abstract int getCameraType();

    protected boolean hasAutoFocus() {
        return false;
    }

    protected boolean hasRecorder() {
        return false;
    }

    protected boolean isCaptureEnabled() {
        return false;
    }

    protected void startToneListening() {
        mCueControllerHolder.startToneListening();
    }

    protected void stopToneListening() {
        mCueControllerHolder.stopToneListening();
    }
}
