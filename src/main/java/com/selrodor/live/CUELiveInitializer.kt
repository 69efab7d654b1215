/*
 * Sets up the library once per process. Every initialize call stores the context and API key in
 * AppConfig, but sound effects, optional Fresco setup and the NTP sync run only on the first call.
 * Executors are created when the object is first touched, so syncTime can queue its task. The NTP
 * sync runs on the network executor and only logs a failure.
 */
package com.selrodor.live

import android.content.Context
import android.util.Log
import com.selrodor.live.repository.AppConfig
import com.selrodor.live.utils.AppExecutors
import com.selrodor.live.utils.cache.SoundEffects
import com.facebook.drawee.backends.pipeline.Fresco
import com.instacart.library.truetime.TrueTime
import java.io.IOException
import kotlin.jvm.JvmStatic

object CUELiveInitializer {
    private var initialized = false

    init {
        AppExecutors.init()
    }

    @JvmStatic
    fun initialize(context: Context, apiKey: String?) {
        AppConfig.init(context)
        AppConfig.setApiKey(apiKey)

        if (!initialized) {
            initHelpers(context)
            initFresco(context)
            syncTime()
            initialized = true
        }
    }

    private fun initHelpers(context: Context) {
        SoundEffects.load(context)
    }

    private fun initFresco(context: Context) {
        // Fresco is initialized only when this string resource reads "true" in any letter case;
        // any other value skips it.
        val useFresco = context.getString(R.string.cue_use_fresco).toBoolean()

        if (useFresco) {
            Fresco.initialize(context)
        }
    }

    private fun syncTime() {
        AppExecutors.getInstance().networkIO().execute(NtpSyncTask)
    }

    private object NtpSyncTask : Runnable {
        override fun run() {
            try {
                TrueTime.build()
                        .withLoggingEnabled(false)
                        .withNtpHost("1.us.pool.ntp.org")
                        .initialize()
                Log.i("CUEInit", "Synced with NTP successfully. Now is " + TrueTime.now())
            } catch (e: IOException) {
                Log.w("CUEInit", "Fail to sync with NTP", e)
            }
        }
    }
}
