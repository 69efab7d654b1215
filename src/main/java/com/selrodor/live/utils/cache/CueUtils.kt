package com.selrodor.live.utils.cache

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.selrodor.live.model.CUETone
import com.selrodor.live.model.CUETrigger
import com.selrodor.live.model.CUETriggerable

object CueUtils {

    /** True when the tone starts this service. */
    @JvmStatic
    fun matchesTone(service: CUETriggerable, tone: CUETone): Boolean =
            tone.type == service.type && tone.id == service.service.id

    @JvmStatic
    fun findTrigger(service: CUETriggerable, trigger: String): CUETrigger? =
            service.service.triggers.firstOrNull { it.symbol == trigger }

    /**
     * How long the service had been running when the trigger was detected, in milliseconds:
     * the trigger's time within the service plus the detection latency.
     */
    @JvmStatic
    fun getTriggerTimeOffset(service: CUETriggerable, trigger: String, detectionLatency: Long): Long =
            (findTrigger(service, trigger)?.offset ?: 0) + detectionLatency

    @JvmStatic
    fun hasValidLength(service: CUETriggerable): Boolean = service.duration > 0

    /** True when the service started by the tone has already run to its end. */
    @JvmStatic
    fun isToneExpired(service: CUETriggerable, tone: CUETone): Boolean {
        if (!hasValidLength(service)) return false
        val start = tone.timestamp - getTriggerTimeOffset(service, tone.trigger, tone.detectionLatency)
        return System.currentTimeMillis() > start + service.duration
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(context: Context): String? =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    @JvmStatic
    fun sendEmail(context: Context, email: String) {
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
    }
}
