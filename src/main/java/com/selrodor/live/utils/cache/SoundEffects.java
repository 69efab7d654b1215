/*
 * Keeps one process-wide SoundPool and four short sounds keyed by the public ids. load must run
 * before play or stopAll, since both call the pool directly, and repeated calls to load return
 * early. play stops the earlier stream of the same id before starting a new one, so each id has at
 * most one tracked stream. stopAll stops every tracked stream.
 */
package com.selrodor.live.utils.cache;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.selrodor.live.R;

/**
 * Plays simple sound-effects using {@link android.media.SoundPool}.
 */
public class SoundEffects
{
    public static final int RULES_COUNTDOWN = 1;

    public static final int QUESTION_COUNTDOWN = 2;

    public static final int ANSWER_CORRECT = 3;

    public static final int ANSWER_INCORRECT = 4;

    /**
     * The order in which load requests the sounds and stopAll walks the streams.
     */
    private static final int[] SOUND_IDS = {
            RULES_COUNTDOWN,
            QUESTION_COUNTDOWN,
            ANSWER_CORRECT,
            ANSWER_INCORRECT
    };

    private static final SparseIntArray SOUND_RES = new SparseIntArray();

    static
    {
        SOUND_RES.put(RULES_COUNTDOWN, R.raw.cue_rules_countdown);
        SOUND_RES.put(QUESTION_COUNTDOWN, R.raw.cue_question_countdown);
        SOUND_RES.put(ANSWER_CORRECT, R.raw.cue_answer_correct);
        SOUND_RES.put(ANSWER_INCORRECT, R.raw.cue_answer_incorrect);
    }

    private static SoundPool soundPool = null;

    /**
     * Maps each public id to the sample id SoundPool.load returned; SparseIntArray gives 0 for an
     * unknown id.
     */
    private static SparseIntArray loadedSounds = new SparseIntArray();

    /**
     * The last stream id started per public id. 0, both the SparseIntArray default and SoundPool's
     * failure value, means none.
     */
    private static SparseIntArray playingStreams = new SparseIntArray();

    /**
     * Loads the default sounds.
     */
    public static void load(@NonNull final Context context)
    {
        if (soundPool != null)
        {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .build();
        }
        else
        {
            // Before API 21 the legacy constructor allows one stream at a time on the music
            // stream.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        }

        for (int id : SOUND_IDS)
        {
            final int res = SOUND_RES.get(id);
            // SoundPool loads asynchronously, so a play soon after load may return stream 0 until
            // the sample is ready.
            final int loadedId = soundPool.load(context, res, 1);
            loadedSounds.put(id, loadedId);
        }
    }

    public static void play(final int id, final boolean loop)
    {
        final int soundId = loadedSounds.get(id);
        final int oldStreamId = playingStreams.get(id);

        if (oldStreamId > 0)
        {
            soundPool.stop(oldStreamId);
        }

        // A loop of -1 repeats until stopped and 0 plays once, with both channels at full volume,
        // priority 1 and normal rate.
        final int newStreamId = soundPool.play(
                soundId,
                1.0f,
                1.0f,
                1,
                loop ? -1 : 0,
                1.0f);
        playingStreams.put(id, newStreamId);
    }


    /**
     * Stops playing all sound-effects.
     */
    public static void stopAll()
    {
        for (int id : SOUND_IDS)
        {
            final int streamId = playingStreams.get(id);
            if (streamId > 0)
            {
                soundPool.stop(streamId);
            }
        }
    }
}
