package com.selrodor.live.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Drives the device camera for the screens: the preview on a texture view, photos, video, and the
 * flash as a torch or a strobe. A camera type is the facing of the camera to open
 * ({@link Camera.CameraInfo#CAMERA_FACING_BACK} or {@link Camera.CameraInfo#CAMERA_FACING_FRONT});
 * any other value opens the back camera.
 */
@SuppressWarnings("deprecation")
public class CameraController {
    private static final String TAG = "CameraController";

    /**
     * Receives a photo taken by {@link #takePicture(CameraCallback)} on the main thread; the rotation is
     * the one that shows the photo upright.
     */
    public interface CameraCallback {
        void onShutter();

        void onPictureTaken(@NonNull byte[] bytes, int rotation);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Nullable
    private Camera mCamera;
    private int mCameraId = -1;
    private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    private int mPictureRotation;
    private boolean mPreviewing;
    private boolean mTorchOn;

    @Nullable
    private MediaRecorder mRecorder;
    @Nullable
    private File mRecordingFile;

    /**
     * Opens the camera of the given type.
     *
     * @throws RuntimeException when the camera can't be opened
     */
    public void open(@NonNull Context context, int cameraType, boolean captureEnabled, boolean hasRecorder) {
        release();
        final int facing = cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        mCameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, mCameraInfo);
            if (mCameraInfo.facing == facing) {
                mCameraId = i;
                break;
            }
        }
        Camera.getCameraInfo(mCameraId, mCameraInfo);
        mCamera = Camera.open(mCameraId);
        if (mCamera == null) {
            throw new RuntimeException("No camera " + cameraType);
        }
    }

    /**
     * Shows the preview on the surface, turned for the display rotation (a {@link Surface}
     * ROTATION_ constant), at the preview size nearest the surface's.
     */
    public void configure(@NonNull SurfaceTexture surface, int width, int height, int displayRotation, boolean autoFocus) {
        final Camera camera = mCamera;
        if (camera == null) {
            return;
        }
        final int degrees = displayRotation * 90;
        final int orientation;
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mPictureRotation = (mCameraInfo.orientation + degrees) % 360;
            orientation = (360 - mPictureRotation) % 360;
        } else {
            mPictureRotation = (mCameraInfo.orientation - degrees + 360) % 360;
            orientation = mPictureRotation;
        }
        try {
            camera.setDisplayOrientation(orientation);
            final Camera.Parameters parameters = camera.getParameters();
            final Camera.Size size = nearestSize(parameters.getSupportedPreviewSizes(), width, height);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            final List<String> focusModes = parameters.getSupportedFocusModes();
            if (autoFocus && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            camera.setPreviewTexture(surface);
        } catch (IOException | RuntimeException ex) {
            Log.e(TAG, "Fail to configure the camera", ex);
        }
    }

    @Nullable
    private static Camera.Size nearestSize(@Nullable List<Camera.Size> sizes, int width, int height) {
        if (sizes == null) {
            return null;
        }
        final int longSide = Math.max(width, height);
        final int shortSide = Math.min(width, height);
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (best == null || Math.abs(size.width - longSide) + Math.abs(size.height - shortSide)
                    < Math.abs(best.width - longSide) + Math.abs(best.height - shortSide)) {
                best = size;
            }
        }
        return best;
    }

    public void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    /** Starts the preview again, as a photo stops it. */
    public void restartPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mPreviewing = false;
            startPreview();
        }
    }

    /**
     * Readies the open camera to take a photo or a video.
     *
     * @return false when no camera is open
     */
    public boolean start() {
        if (mCamera == null) {
            return false;
        }
        startPreview();
        return true;
    }

    /** Takes a photo; may be called from any thread. */
    public void takePicture(@NonNull final CameraCallback callback) {
        final Camera camera = mCamera;
        if (camera == null) {
            return;
        }
        final int rotation = mPictureRotation;
        camera.takePicture(() -> mHandler.post(callback::onShutter), null, (data, c) -> mHandler.post(() -> {
            mPreviewing = false;
            callback.onPictureTaken(data, rotation);
        }));
    }

    /** Records a video with sound into the file until {@link #stopRecording()}. */
    public void startRecording(@NonNull File file) {
        final Camera camera = mCamera;
        if (camera == null || mRecorder != null) {
            return;
        }
        final MediaRecorder recorder = new MediaRecorder();
        try {
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH));
            recorder.setOutputFile(file.getPath());
            recorder.setOrientationHint(mPictureRotation);
            recorder.prepare();
            recorder.start();
            mRecorder = recorder;
            mRecordingFile = file;
        } catch (IOException | RuntimeException ex) {
            Log.e(TAG, "Fail to record video", ex);
            recorder.release();
            camera.lock();
        }
    }

    /** @return the recorded video, or null when nothing was recorded */
    @Nullable
    public Uri stopRecording() {
        final MediaRecorder recorder = mRecorder;
        final File file = mRecordingFile;
        if (recorder == null || file == null) {
            return null;
        }
        mRecorder = null;
        mRecordingFile = null;
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException ex) {
            // stopped too early: no valid data
            recorded = false;
        }
        recorder.release();
        if (mCamera != null) {
            mCamera.lock();
        }
        return recorded ? Uri.fromFile(file) : null;
    }

    /** Lights the flash as a torch, opening the back camera when none is open. */
    public void turnOn() {
        setTorch(true);
    }

    public void turnOff() {
        setTorch(false);
    }

    private void setTorch(boolean on) {
        if (mTorchOn == on) {
            return;
        }
        try {
            if (mCamera == null) {
                if (!on) {
                    return;
                }
                mCamera = Camera.open();
                if (mCamera == null) {
                    return;
                }
            }
            final Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
            mTorchOn = on;
        } catch (RuntimeException ex) {
            Log.e(TAG, "Fail to switch the torch", ex);
        }
    }

    /**
     * Flashes the torch on and off every period milliseconds, after the delay and for the
     * duration, and leaves it off.
     */
    public void startStrobe(long delay, long duration, long period) {
        stopStrobe();
        final long end = delay + duration;
        for (long time = delay; time < end; time += period) {
            final boolean on = ((time - delay) / period) % 2 == 0;
            mHandler.postDelayed(on ? this::turnOn : this::turnOff, time);
        }
        mHandler.postDelayed(this::turnOff, end);
    }

    public void stopStrobe() {
        mHandler.removeCallbacksAndMessages(null);
        turnOff();
    }

    /** Stops the strobe and turns the torch off. */
    public void reset() {
        stopStrobe();
    }

    /** Stops the recording, the preview and the flash, and frees the camera. */
    public void release() {
        stopRecording();
        stopStrobe();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mPreviewing = false;
        mTorchOn = false;
    }
}
