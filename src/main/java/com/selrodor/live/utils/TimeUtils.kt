/*
 * Parses clock strings into today's Calendar and reads the current time, preferring TrueTime's
 * synced clock over the device clock.
 */
package com.selrodor.live.utils

import com.instacart.library.truetime.TrueTime
import java.util.Calendar

object TimeUtils {

    /**
     * Accepts "H:mm" or "H:mm:ss"; for example, "14:05" gives today at 14:05:00, with milliseconds
     * left at the current value.
     */
    fun parseTime(time: String): Calendar {
        val parts = time.split(':')
        val hour = parts[0].toInt()
        val minute = parts[1].toInt()
        val second = if (parts.size > 2) parts[2].toInt() else 0
        return Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, second)
        }
    }

    fun currentTime(): Long {
        return if (TrueTime.isInitialized()) TrueTime.now().time else System.currentTimeMillis()
    }
}
