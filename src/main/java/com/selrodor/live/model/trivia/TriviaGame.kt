/*
 * Describes a trivia service read with Gson: its questions, timing, winner count, coupon and
 * sponsor URLs, result texts and UI colours. Durations arrive in seconds as floats and colours as
 * hex strings. The getters convert both on each read, to milliseconds and to colour ints. A
 * missing colour becomes black rather than null, so the screens always get a usable int.
 */
package com.selrodor.live.model.trivia

import android.graphics.Color
import com.google.gson.annotations.SerializedName
import com.selrodor.live.model.CUEService
import com.selrodor.live.model.CUETone
import com.selrodor.live.model.CUETriggerable

class TriviaGame(
        @SerializedName("service") override val service: CUEService,
        @SerializedName("questions") val questions: List<Question> = emptyList(),
        @SerializedName("rulesDisplayDuration") private val rulesDisplaySec: Float = 0f,
        @SerializedName("questionTitleDisplayDuration") private val questionTitleDisplaySec: Float = 0f,
        @SerializedName("questionDisplayDuration") private val questionDisplaySec: Float = 0f,
        @SerializedName("numberOfWinners") val numberOfWinners: Int = 0,
        @SerializedName("sponsorImageURL") val sponsorImageURL: String? = null,
        @SerializedName("winnerCouponURL") val winnerCouponURL: String? = null,
        @SerializedName("loserCouponURL") val loserCouponURL: String? = null,
        @SerializedName("resultViewTitleCalculating") val resultViewTitleCalculating: String? = null,
        @SerializedName("resultViewTitleWinner") val resultViewTitleWinner: String? = null,
        @SerializedName("resultViewTitleLoser") val resultViewTitleLoser: String? = null,
        @SerializedName("navBarColor") private val navBarColorHex: String? = null,
        @SerializedName("xButtonColor") private val xButtonColorHex: String? = null,
        @SerializedName("selectedAnswerColor") private val selectedAnswerColorHex: String? = null,
        @SerializedName("timerViewColorNormal") private val timerViewColorNormalHex: String? = null,
        @SerializedName("timerViewColorForeground") private val timerViewColorForegroundHex: String? = null,
        @SerializedName("timerViewColorExpiring") private val timerViewColorExpiringHex: String? = null
) : CUETriggerable {
    // Makes tones resolved from this game's triggers carry TYPE_TRIVIA.
    override val type: Int
        get() = CUETone.TYPE_TRIVIA

    // Seconds to milliseconds, truncated: 2.5 gives 2500 and 0.0015 gives 1. An absent value stays
    // 0.
    val rulesDisplayDuration: Long
        get() = (rulesDisplaySec * 1000).toLong()
    val questionTitleDisplayDuration: Long
        get() = (questionTitleDisplaySec * 1000).toLong()
    val questionDisplayDuration: Long
        get() = (questionDisplaySec * 1000).toLong()

    // Parsed on every read, never cached; see color.
    val navBarColor: Int
        get() = color(navBarColorHex)
    val xButtonColor: Int
        get() = color(xButtonColorHex)
    val selectedAnswerColor: Int
        get() = color(selectedAnswerColorHex)
    val timerViewColorNormal: Int
        get() = color(timerViewColorNormalHex)
    val timerViewColorForeground: Int
        get() = color(timerViewColorForegroundHex)
    val timerViewColorExpiring: Int
        get() = color(timerViewColorExpiringHex)

    // Null gives Color.BLACK. "#00FF00" gives opaque green, while a string parseColor cannot read
    // makes it throw IllegalArgumentException.
    private fun color(hex: String?): Int = if (hex == null) Color.BLACK else Color.parseColor(hex)
}
