package com.selrodor.engine.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/*
 * Opens the AudioRecord that `AudioRecorder` reads: 16-bit mono at 44100 Hz, the rate every device supports.
 */
class AudioRecorderProvider {
    private static final int SAMPLE_RATE = 44100;
    private static final int MIN_BUFFER_SIZE = 8192;

    private AudioRecorderProvider(){}

    @Nullable
    static AudioRecord newAudioRecord(@NonNull final AudioManager audioManager, int source) {
        AudioRecorderUtils.dumpAudioManagerProperties(audioManager);
        final int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(source, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, MIN_BUFFER_SIZE));
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            return null;
        }
        AudioRecorderUtils.dumpAudioRecord(audioRecord);
        return audioRecord;
    }
}
