package com.selrodor.live.utils.cache;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

/**
 * Sets a stream's volume for a while and puts the previous volume back.
 */
public final class VolumeHelper {

    private VolumeHelper() {
    }

    /**
     * Sets the stream to the given part of its maximum volume.
     * @return the previous volume
     */
    public static int setVolume(@NonNull Context context, int stream,
                                @FloatRange(from = 0, to = 1) float normalizedVolume) {
        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final int previous = audio.getStreamVolume(stream);
        audio.setStreamVolume(stream, Math.round(audio.getStreamMaxVolume(stream) * normalizedVolume), 0);
        return previous;
    }

    public static void restoreVolume(@NonNull Context context, int stream, int volume) {
        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(stream, volume, 0);
    }

    /**
     * Turns the music stream up to its maximum.
     * @return the previous volume
     */
    public static int adjustVolume(@NonNull Context context) {
        return setVolume(context, AudioManager.STREAM_MUSIC, 1f);
    }

    /**
     * Puts back the music volume that {@link #adjustVolume} returned, if any.
     * @return -1, as no volume is left to restore
     */
    public static int restoreVolume(@NonNull Context context, int previousVolume) {
        if (previousVolume >= 0) {
            restoreVolume(context, AudioManager.STREAM_MUSIC, previousVolume);
        }
        return -1;
    }
}
