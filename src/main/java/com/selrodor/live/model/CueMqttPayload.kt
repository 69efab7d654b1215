/*
 * Holds a trigger and date with a delay that JSON gives in seconds.
 */
package com.selrodor.live.model

import com.google.gson.annotations.SerializedName

class CueMqttPayload(
        @SerializedName("date") val timestamp: Long,
        @SerializedName("delay_s") private val delaySec: Int,
        @SerializedName("trigger") val trigger: String
) {
    /**
     * Converts seconds to milliseconds, e.g. delay_s 3 gives 3000.
     */
    val delay: Long
        get() = (delaySec * 1000).toLong()
}
