/*
 * Turns a press on a view into either a photo or a video. A release before the system long-press
 * timeout takes a picture, while holding past it starts recording and releasing then stops it. A
 * single Handler on the creating thread's looper carries both the delayed start and the deferred
 * decision on release, and the recording flag links the two.
 */
package com.selrodor.live.view;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

public class RecordTouchListener implements View.OnTouchListener {

    public interface TouchRecordCallback {
        boolean onTouchDown();
        void takePicture();
        void startRecording();
        void stopRecording();
    }

    private final Handler handler = new Handler();
    private final TouchRecordCallback callback;
    private boolean recording;

    public RecordTouchListener(@NonNull TouchRecordCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // If the callback declines, returning false means the view gets no further events
                // for this gesture, so nothing is scheduled.
                if (!callback.onTouchDown()) {
                    return false;
                }

                // Cleared on each new press so a previous recording cannot make this gesture stop
                // instead of taking a picture.
                recording = false;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recording = true;
                        callback.startRecording();
                    }
                }, ViewConfiguration.getLongPressTimeout());

                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:

                // Cancels the pending start when the press was shorter than the timeout, which
                // leaves recording false so the picture branch runs.
                handler.removeCallbacksAndMessages(null);

                final long elapsedTime = SystemClock.uptimeMillis() - event.getDownTime();

                // The choice is made when this runnable runs, reading recording at that moment.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (recording) {
                            callback.stopRecording();
                        } else {
                            callback.takePicture();
                        }
                    }
                });

                return true;
        }

        return false;
    }
}
