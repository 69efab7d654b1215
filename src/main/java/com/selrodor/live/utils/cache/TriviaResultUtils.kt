package com.selrodor.live.utils.cache

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.selrodor.live.R
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.trivia.TriviaGame
import com.selrodor.live.repository.ScoreRepository

/**
 * The trivia game's points and the texts and links of its result.
 */
object TriviaResultUtils {
    /** The most points a question gives. */
    private const val QUESTION_POINTS = 1000

    /** The most points the four digits of the score can show. */
    private const val MAX_SCORE = 9999

    /** Points of a question answered at once, so that all of the game's questions fit the score. */
    @JvmStatic
    fun getTriviaPoints(game: TriviaGame): Int = minOf(QUESTION_POINTS, MAX_SCORE / maxOf(1, game.questions.size))

    /**
     * The result's title: the game's [title] with the rank of the player among all, or the title alone when
     * the rank couldn't be had in time.
     */
    @JvmStatic
    fun getTriviaResultTitle(context: Context, cueData: CUEData?, title: String?, rank: ScoreRepository.Rank): String {
        val prefix = if (title.isNullOrEmpty()) "" else "$title\n"
        return if (rank == ScoreRepository.Rank.createTimeoutRank()) title.orEmpty()
        else context.getString(R.string.trivia_form_result_title_template, prefix, rank.rank, rank.of)
    }

    @JvmStatic
    fun openPrizeUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
