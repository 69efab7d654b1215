package com.selrodor.live;

/**
 * Holds the screen's {@link CUEController}: the screens switch its mode and pause its listening
 * through it.
 */
public interface CUEControllerHolder {
    void setMode(@CUEController.Mode int mode);

    void startToneListening();

    void stopToneListening();
}
