/*
 * Forwards each event to Analytics.track, which writes it to the log.
 */
package com.selrodor.live.analytics

import android.content.Context

object AnalyticsTracker {
    @JvmStatic
    fun track(context: Context, event: AnalyticsEvent) = Analytics.track(context, event)
}
