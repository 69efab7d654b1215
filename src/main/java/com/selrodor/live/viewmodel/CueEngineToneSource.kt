package com.selrodor.live.viewmodel

import android.content.Context
import com.selrodor.engine.CUEEngine
import com.selrodor.engine.CUEReceiverCallbackInterface
import com.selrodor.engine.CUETrigger
import com.selrodor.live.analytics.AnalyticsEvent
import com.selrodor.live.analytics.AnalyticsTracker

/**
 * A [ToneSource] using [CUEEngine] to detect tones, parses the response in a [CUETrigger]
 * All this source does is build this trigger, passes it along and logs some analytics
 */
class CueEngineToneSource(private val context: Context, callback: ToneLiveData.TriggerCallback) : ToneSource(callback), CUEReceiverCallbackInterface {

    override fun getName(): String = "CUEEngineToneSource"

    override fun start() {
        CUEEngine.getInstance().setReceiverCallback(this)
    }

    override fun stop() {
        CUEEngine.getInstance().setReceiverCallback(null)
    }

    override fun run(symbolsJson: String) {
        val trigger = CUETrigger.parse(symbolsJson)

        val mode = trigger.mode
        val id = trigger.rawIndices

        if (CUETrigger.MODE_LIVE != mode) {
            AnalyticsTracker.track(context, AnalyticsEvent.Builder("event_triggerHeard")
                    .addParam("timestampTrigger", "${System.currentTimeMillis()}-$id")
                    .build())
        }

        callback.onTrigger(mode, id, trigger.latency.toLong(), this@CueEngineToneSource)
    }
}
