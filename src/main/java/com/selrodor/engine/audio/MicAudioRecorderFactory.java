package com.selrodor.engine.audio;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/*
 * Makes recorders that listen to the microphone.
 */
public class MicAudioRecorderFactory implements Recorder.Factory {
    @NonNull
    @Override
    public String getType() {
        return "mic";
    }

    @Nullable
    @Override
    public Recorder newInstance(@NonNull Context context, @NonNull AudioDataReceivedListener listener) {
        return AudioRecorder.newInstance(context, listener);
    }
}
