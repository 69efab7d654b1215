/*
 * Base receiver that turns trivia result broadcasts into callbacks. A completion intent calls
 * onTriviaComplete with its two score extras, and a cancel intent calls onTriviaCanceled. Any
 * other action is ignored.
 */
package com.selrodor.live

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep

@Keep
abstract class CUETriviaBroadcastReceiver : BroadcastReceiver() {
    companion object {
        /**
         * When user completes Trivia.
         * Contains completion score in [EXTRA_TRIVIA_SCORE] and [EXTRA_TRIVIA_MAX_SCORE]
         */
        @Keep
        const val ACTION_TRIVIA_COMPLETE = "com.selrodor.live.TRIVIA_COMPLETE"

        /**
         * When user cancels Trivia
         */
        @Keep
        const val ACTION_TRIVIA_CANCELED = "com.selrodor.live.TRIVIA_CANCELED"

        @Keep
        const val EXTRA_TRIVIA_SCORE = "extra:score"

        @Keep
        const val EXTRA_TRIVIA_MAX_SCORE = "extra:max_score"
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_TRIVIA_COMPLETE -> {
                // A missing extra arrives as 0, so a 0-of-0 result looks the same as a broadcast
                // sent without scores.
                onTriviaComplete(intent.getIntExtra(EXTRA_TRIVIA_SCORE, 0),
                        intent.getIntExtra(EXTRA_TRIVIA_MAX_SCORE, 0))
            }
            ACTION_TRIVIA_CANCELED -> {
                onTriviaCanceled()
            }
        }
    }

    abstract fun onTriviaComplete(score: Int, maxScore: Int)

    abstract fun onTriviaCanceled()
}
