package com.selrodor.live.model

import com.google.gson.annotations.SerializedName

/**
 * A trigger of a service: its symbol (as "1.2.3") and its time within the service's run.
 */
class CUETrigger(
        @SerializedName("symbol") val symbol: String,
        @SerializedName("time") private val timeSec: Float = 0f
) {
    /** Time of the trigger within the service, in milliseconds. */
    val offset: Long
        get() = (timeSec * 1000).toLong()
}
