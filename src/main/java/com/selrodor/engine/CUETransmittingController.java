package com.selrodor.engine;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * Plays the engine's queued sound: while running, a thread pulls 16-bit mono PCM through
 * `readSoundBuffer` (null while nothing is queued) and writes it to an AudioTrack.
 */
abstract class CUETransmittingController {
    static final int SAMPLE_RATE = 44100;
    private static final int BUFFER_SIZE = 2048;
    private static final long IDLE_MS = 20;

    @Nullable
    private Thread thread;
    private volatile boolean running;
    private int soundIndex;

    @Nullable
    abstract short[] readSoundBuffer(int startIndex, int bufferSize);

    synchronized void start() {
        if(running) return;
        running = true;
        thread = new Thread(this::play, "CUETransmitter");
        thread.start();
    }

    synchronized void stop() {
        if(!running) return;
        running = false;
        try {
            thread.join();
        } catch(InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
    }

    boolean isRunning() {
        return running;
    }

    private void play() {
        int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 2 * BUFFER_SIZE), AudioTrack.MODE_STREAM);
        track.play();
        while(running) {
            short[] sound = readSoundBuffer(soundIndex, BUFFER_SIZE);
            if(sound == null) {
                try {
                    Thread.sleep(IDLE_MS);
                } catch(InterruptedException e) {
                    break;
                }
                continue;
            }
            ByteBuffer bytes = ByteBuffer.allocate(2 * sound.length).order(ByteOrder.nativeOrder());
            bytes.asShortBuffer().put(sound);
            track.write(bytes.array(), 0, bytes.capacity());
            soundIndex += sound.length;
        }
        track.stop();
        track.release();
    }
}
