package com.selrodor.live.analytics

import android.content.Context
import android.util.Log

/**
 * Records analytics events and errors. No analytics service is configured: they go to the log.
 */
object Analytics {
    private const val TAG = "CUEAnalytics"

    @JvmStatic
    fun track(context: Context, event: AnalyticsEvent) {
        Log.i(TAG, "event: $event")
    }

    @JvmStatic
    fun logEvent(context: Context, event: AnalyticsEvent) = track(context, event)

    @JvmStatic
    fun log(context: Context, message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun logError(context: Context, message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun reportError(context: Context, message: String, error: Throwable?) {
        Log.e(TAG, message, error)
    }
}
