package com.selrodor.live.model

import com.google.gson.annotations.SerializedName

/**
 * What every service shares: its id, its triggers and its run length.
 */
class CUEService(
        @SerializedName("id") val id: Int,
        @SerializedName("triggers") val triggers: List<CUETrigger> = emptyList(),
        @SerializedName("modifiedDate") val modifiedDate: Long = 0,
        @SerializedName("duration") private val durationSec: Float = 0f
) {
    /** Run length in milliseconds, 0 when the service sets none. */
    val duration: Long
        get() = (durationSec * 1000).toLong()
}
