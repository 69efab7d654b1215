/*
 * Carries a trigger and API key, timestamped at construction by default.
 */
package com.selrodor.live.model

import com.selrodor.live.utils.TimeUtils

data class CUEToneWatcherPayload(
        val trigger: String,
        val apiKey: String,
        val timestamp: Long = TimeUtils.currentTime()
)
