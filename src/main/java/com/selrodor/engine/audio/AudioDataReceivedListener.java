package com.selrodor.engine.audio;

/*
 * Takes the samples a recorder reads: `size` valid samples of `data`, recorded at the rate `time`.
 */
public interface AudioDataReceivedListener {
    void onAudioDataReceived(float[] data, int size, int time);
}
