/*
 * Holds one lighting cue decoded by Gson and turns its raw fields into ready values: seconds
 * become milliseconds, three probability fields become one array, color strings become Android
 * color ints parsed once and kept, and a single section or a section list becomes one set.
 */
package com.selrodor.live.model.lightshow

import android.graphics.Color
import com.google.gson.annotations.SerializedName

data class Flash(
        @SerializedName("type") val type: Short = -1,
        @SerializedName("time") val startTime: Long = 0,
        @SerializedName("duration") private val durationSec: Float = 0f,

        @SerializedName("url") val url: String? = null,
        @SerializedName("extension") val extension: Int? = null,
        @SerializedName("percentage") val percentage: Float? = 0f,

        @SerializedName("primaryProb") private val primaryProb: Float = 0f,
        @SerializedName("secondaryProb") private val secondaryProb: Float = 0f,
        @SerializedName("tertiaryProb") private val tertiaryProb: Float = 0f,

        @SerializedName("intensity") val intensity: Float = 0f,
        @SerializedName("volume") val volume: Float = 0f,

        @SerializedName("section") val section: String? = null,
        @SerializedName("sectionList") private val sectionsSrc: Set<String>? = null,
        @SerializedName("colors") private val colorsString: Array<String>? = null) {

    /**
     * Filled on the first read of colors; as a body property it is left out of the data class
     * equals, hashCode and toString.
     */
    private var parsedColors: IntArray? = null

    /**
     * Example: durationSec 1.5 gives 1500; any part below a millisecond is cut off by toLong.
     */
    val duration: Long
        get() = (durationSec * 1000).toLong()

    val probabilities: FloatArray
        get() = floatArrayOf(primaryProb, secondaryProb, tertiaryProb)

    val colors: IntArray?
        get() {
            if (colorsString == null) return null
            if (parsedColors == null) {
                parsedColors = IntArray(colorsString.size)
                for (i in colorsString.indices) {
                    parsedColors!![i] = Color.parseColor(colorsString[i])
                }
            }
            return parsedColors

        }

    /**
     * The list wins over the single section; with neither, the set is empty.
     */
    val sections: Set<String>
        get() = sectionsSrc ?: section?.let { setOf(it) } ?: setOf()
}
