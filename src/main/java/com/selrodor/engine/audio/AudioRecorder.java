/*
 * Captures microphone audio on a dedicated audio-priority thread and streams it to a listener as
 * float samples. startRecording sets the shared isRecording flag and submits RecordingTask to a
 * single-thread executor; the task opens an AudioRecord through the synchronized start, reads
 * 128-sample blocks, converts them to floats in a shared buffer and passes each block with the
 * sample rate to the listener. stopRecording clears the flag and releases the AudioRecord, which
 * ends the read loop, and release also shuts the executor down. When a source yields zeros for
 * long enough, the task reopens the recorder on the default source.
 */
package com.selrodor.engine.audio;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

class AudioRecorder implements Recorder {

    private static final String LOG_TAG = AudioRecorder.class.getSimpleName();
    /**
     * Samples read per loop pass, and the size of both the short read buffer and the float buffer.
     */
    private static final int MAX_BUFF_LEN = 128;
    /**
     * Consecutive zero samples that trigger the fallback; at 128 samples per read that is 782
     * wholly silent reads (100000 / 128 = 781.25).
     */
    private static final int MAX_ZEROS_COUNT = 100000;

    /**
     * Reused for every block handed to the listener; the next read overwrites it, so a listener
     * must use or copy the data before returning.
     */
    private final float[] audioBufferFloat = new float[MAX_BUFF_LEN];

    @NonNull
    private final ExecutorService thread;

    @NonNull
    private final RecordingTask recordingTask;

    @Nullable
    private Future<?> runningTask;
    @NonNull
    private final AudioManager audioManager;
    @NonNull
    private final AudioDataReceivedListener listener;
    /**
     * Shared between the caller's thread and the recording thread; the read loop keeps going only
     * while it is true.
     */
    private final AtomicBoolean isRecording;
    @Nullable
    private AudioRecord audioRecord;

    private AudioRecorder(@NonNull final AudioManager audioManager, @NonNull final AudioDataReceivedListener listener) {
        this.thread = Executors.newSingleThreadExecutor(new RecordingThreadFactory());
        this.recordingTask = new RecordingTask();
        this.isRecording = new AtomicBoolean(false);
        this.audioManager = audioManager;
        this.listener = listener;
    }
    
    @Nullable
    static AudioRecorder newInstance(@NonNull final Context context, @NonNull final AudioDataReceivedListener listener){
        final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager != null) {
            return new AudioRecorder(audioManager, listener);
        } else {
            return null;
        }
    }

    @Override
    public boolean isRecording() {
        return this.isRecording.get();
    }

    @Override
    public void startRecording() {
        if (this.isRecording.get()) {
            return;
        }
        // Reached when the flag is false but an earlier task may still be finishing; cancel(true)
        // interrupts it, and since the executor has one thread the new task starts only after that
        // one exits.
        if (this.runningTask != null && !this.runningTask.isDone()) {
            this.runningTask.cancel(true);
        }
        Log.v(AudioRecorder.LOG_TAG, "starting recording thread");
        // The flag is set before submission, so a second call made before the task starts returns
        // early.
        this.isRecording.set(true);
        this.runningTask = this.thread.submit(this.recordingTask);
    }

    @Override
    public void stopRecording() {
        if (!this.isRecording.get()) {
            return;
        }
        Log.v(AudioRecorder.LOG_TAG, "stopping recording thread");
        // Clearing the flag first makes the read loop exit on its next check; stop then releases
        // the AudioRecord, whose null value also ends the loop.
        this.isRecording.set(false);
        this.stop();
        if (this.runningTask != null) {
            // cancel(false) does not interrupt, so a running task still reaches its finally block;
            // a task that has not started yet is dropped.
            this.runningTask.cancel(false);
        }
    }

    @Override
    public void release() {
        stopRecording();
        // After shutdown the executor rejects new submissions with RejectedExecutionException, so
        // startRecording cannot be used again on this instance.
        this.thread.shutdown();
    }

    @Override
    public String[] requiredPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    /**
     * Releases any previous AudioRecord first, then opens one on the primary or fallback source;
     * throws IllegalStateException when creation or startRecording fails, which RecordingTask
     * catches and logs.
     */
    private synchronized void start(boolean fallback) throws IllegalStateException {
        this.stop();
        Log.v(AudioRecorder.LOG_TAG, "audio record: start");

        int audioRecorderSource = AudioRecorderUtils.getAudioRecorderSource(fallback);
        this.audioRecord = AudioRecorderProvider.newAudioRecord(this.audioManager, audioRecorderSource);

        if (this.audioRecord == null) {
            throw new IllegalStateException("Fail to create audio record");
        }

        this.audioRecord.startRecording();
        if (this.audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            throw new IllegalStateException("Audio recorder fail to start recording: " + audioRecord.getRecordingState());
        }
        Log.v(AudioRecorder.LOG_TAG, "audio recording started");
    }

    private synchronized void stop() {
        if (this.audioRecord == null) {
            return;
        }
        Log.v(AudioRecorder.LOG_TAG, "audio record: stop");
        if (this.audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            this.audioRecord.stop();
        }
        this.audioRecord.release();
        this.audioRecord = null;
    }

    // Thread factory to set thread priority
    private static class RecordingThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(@NonNull final Runnable runnable) {
            return new Thread(runnable) {
                @Override
                public void run() {
                    // setThreadPriority without a thread id applies to the calling thread, so it
                    // runs here on the new thread rather than in newThread.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                    super.run();
                }
            };
        }
    }

    private class RecordingTask implements Runnable {
        @Override
        public void run() {
            Log.v(AudioRecorder.LOG_TAG, "recorder task: run");

            try {
                int samplesGot;
                AudioRecorder.this.start(false);

                final short[] audioBuffShort = new short[MAX_BUFF_LEN];

                // Zero counters span consecutive reads, so a silent source is detected across buffers
                int maxZeros = 0;
                int consecZeros = 0;

                while (AudioRecorder.this.isRecording.get()
                        && AudioRecorder.this.audioRecord != null
                        && AudioRecorder.this.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {

                    samplesGot = AudioRecorder.this.audioRecord.read(audioBuffShort, 0, audioBuffShort.length);
                    // A negative count is an AudioRecord error code; the loop ends and the finally
                    // block releases the recorder.
                    if (samplesGot < 0) {
                        Log.w(AudioRecorder.LOG_TAG, "Fail to read audio stream: " + samplesGot);
                        break;
                    }

                    if (samplesGot > audioBuffShort.length) {
                        Log.v(AudioRecorder.LOG_TAG, "samplesGot > audioBuffer.length");
                        continue;
                    }

                    for (int i = 0; i < samplesGot; i++) {
                        if (audioBuffShort[i] == 0) {
                            consecZeros++;
                        } else {
                            if (consecZeros > maxZeros) {
                                Log.v(AudioRecorder.LOG_TAG, "max consec zeros: " + consecZeros);
                                maxZeros = consecZeros;
                            }

                            consecZeros = 0;
                        }

                        // Dividing by 32768 maps the 16-bit range onto -1.0 to just under 1.0; for
                        // example 16384 becomes 0.5.
                        AudioRecorder.this.audioBufferFloat[i] = audioBuffShort[i] / 32768f;
                    }

                    // Checked after the whole block is scanned. start(true) replaces the recorder
                    // with one on the default source, and both counters reset so the new source
                    // gets a fresh count; the silent block is not delivered.
                    if (consecZeros >= AudioRecorder.MAX_ZEROS_COUNT) {
                        Log.w(AudioRecorder.LOG_TAG, "consecZeros >= MAX_ZEROS_COUNT -- fallback to default audio source");
                        AudioRecorder.this.start(true);
                        maxZeros = 0;
                        consecZeros = 0;
                        continue;
                    }

                    // The sample count is passed because the float buffer may hold values from an
                    // earlier, longer read beyond samplesGot.
                    AudioRecorder.this.listener.onAudioDataReceived(AudioRecorder.this.audioBufferFloat, samplesGot, AudioRecorder.this.audioRecord.getSampleRate());
                }
            } catch (Exception e) {
                Log.e(AudioRecorder.LOG_TAG, "Audio stream failed", e);
            } finally {
                Log.v(AudioRecorder.LOG_TAG, "recorder task: finally");
                // Releases the recorder however the loop ended, including after an exception.
                AudioRecorder.this.stop();
                // a task that a new start cancelled leaves the flag to the new task
                if (!Thread.currentThread().isInterrupted()) {
                    AudioRecorder.this.isRecording.set(false);
                }
            }
        }
    }

}
