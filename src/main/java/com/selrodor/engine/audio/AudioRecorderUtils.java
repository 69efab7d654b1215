/*
 * Static helpers for the audio package: they choose the capture source and log properties of the
 * AudioManager and of an AudioRecord for diagnostics. Only getAudioRecorderSource affects
 * behavior; the two dump methods write informational logs and nothing else.
 */
package com.selrodor.engine.audio;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

class AudioRecorderUtils {

    private static final String LOG_TAG = AudioRecorderUtils.class.getSimpleName();

    private AudioRecorderUtils(){}

    /**
     * Without fallback, API 24 (Android N) and later use UNPROCESSED and older versions use MIC;
     * with fallback the result is DEFAULT, which AudioRecorder requests after a long run of zero
     * samples.
     */
    static int getAudioRecorderSource(boolean fallback) {
        if (fallback) {
            return MediaRecorder.AudioSource.DEFAULT;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? MediaRecorder.AudioSource.UNPROCESSED : MediaRecorder.AudioSource.MIC;
    }

    static void dumpAudioManagerProperties(@NonNull final AudioManager audioManager){
        // Properties that do not exist on older API levels are logged as N/A instead of being
        // queried.
        final String propSupportUnprocessed = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? "N/A" : audioManager.getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED);
        final String propSupportNearUltra = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? "N/A" : audioManager.getProperty(AudioManager.PROPERTY_SUPPORT_MIC_NEAR_ULTRASOUND);
        final String propSupportSpeakerNearUltra = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? "N/A" : audioManager.getProperty(AudioManager.PROPERTY_SUPPORT_SPEAKER_NEAR_ULTRASOUND);
        final String propOutputFramesPerBuffer = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

        Log.i(LOG_TAG, "(getAudioRecord) PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED:" + propSupportUnprocessed);
        Log.i(LOG_TAG, "(getAudioRecord) PROPERTY_SUPPORT_MIC_NEAR_ULTRASOUND:" + propSupportNearUltra);
        Log.i(LOG_TAG, "(getAudioRecord) PROPERTY_SUPPORT_SPEAKER_NEAR_ULTRASOUND:" + propSupportSpeakerNearUltra);
        Log.i(LOG_TAG, "(getAudioRecord) PROPERTY_OUTPUT_FRAMES_PER_BUFFER:"+ propOutputFramesPerBuffer);
    }

    static void dumpAudioRecord(@NonNull final AudioRecord audioRecord){
        // Each array position equals the source constant, for example MIC is 1 and UNPROCESSED is
        // 9, so the lookup below indexes directly by getAudioSource(); a value outside 0 to 9
        // would throw ArrayIndexOutOfBoundsException.
        final String[] audioRecordSources = new String[]{
                "DEFAULT",
                "MIC",
                "VOICE_UPLINK",
                "VOICE_DOWNLINK",
                "VOICE_CALL",
                "CAMCORDER",
                "VOICE_RECOGNITION",
                "VOICE_COMMUNICATION",
                "REMOTE_SUBMIX",
                "UNPROCESSED"
        };

        final int actualAudioRecordSource = audioRecord.getAudioSource();
        final String userFriendlySourceName = audioRecordSources[actualAudioRecordSource];

        Log.i(LOG_TAG, "(getAudioRecord) getAudioSource() = " + userFriendlySourceName);
        Log.i(LOG_TAG, "(getAudioRecord) getSampleRate()  = " + audioRecord.getSampleRate());

        // getBufferSizeInFrames needs API 23 (Android M); below that, -1 is logged.
        final int bufferSizeInFrames = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? -1 : audioRecord.getBufferSizeInFrames();
        Log.i(LOG_TAG, "(getAudioRecord) getBufferSizeInFrames()  = " + bufferSizeInFrames);
    }
}
