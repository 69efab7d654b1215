/*
 * Tone source driven by a broadcast ToneReceiver. start registers the receiver and stop
 * unregisters it. Each tone received is logged as an analytics event and sent to the callback as a
 * MODE_TRIGGER.
 */
package com.selrodor.live.viewmodel

import android.content.Context
import com.selrodor.engine.CUETrigger
import com.selrodor.live.analytics.AnalyticsEvent
import com.selrodor.live.analytics.AnalyticsTracker
import com.selrodor.live.broadcast.ToneReceiver

/**
 * Uses receiver [ToneReceiver] to emit a tone id
 */
class CueBroadcastToneSource(context: Context, callback: ToneLiveData.TriggerCallback) : ToneSource(callback) {

    /**
     * The same application context is used for registering and unregistering, and it is not tied
     * to an activity.
     */
    private val appContext: Context = context.applicationContext

    private val broadcastReceiver = object : ToneReceiver() {
        override fun onToneReceived(tone: String) {
            // The parameter joins the time and the tone, for example "12345-7".
            AnalyticsTracker.track(context, AnalyticsEvent.Builder("event_bleTrigger")
                    .addParam("timestampTrigger", "${System.currentTimeMillis()}-$tone")
                    .build())
            // The tone string is used as the id. Latency is fixed at 0, while CueEngineToneSource
            // passes the latency measured by its trigger.
            callback.onTrigger(CUETrigger.MODE_TRIGGER, tone, 0, this@CueBroadcastToneSource)
        }
    }

    override fun getName() = "CUEBroadcastToneSource"

    override fun start() {
        broadcastReceiver.register(appContext)
    }

    override fun stop() {
        broadcastReceiver.unregister(appContext)
    }
}
