package com.selrodor.engine.audio;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/*
 * A sound source the engine listens to; each kind is made by a `Factory` registered under its type.
 */
public interface Recorder {
    boolean isRecording();

    void startRecording();

    void stopRecording();

    void release();

    String[] requiredPermissions();

    interface Factory {
        @NonNull
        String getType();

        @Nullable
        Recorder newInstance(@NonNull Context context, @NonNull AudioDataReceivedListener listener);
    }
}
