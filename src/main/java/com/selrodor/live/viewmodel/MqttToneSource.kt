/*
 * Subscribes to an MQTT topic built from the API key and turns each JSON payload into a trigger
 * for the shared callback. The trigger fires at the payload's timestamp plus its delay. onCueData
 * decides whether MQTT is enabled and starts or stops the subscription when that flag changes.
 * start is a no-op until data has enabled MQTT. In dry-run mode each message is only recorded in
 * analytics and never forwarded.
 */
package com.selrodor.live.viewmodel

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import com.selrodor.engine.CUETrigger
import com.selrodor.live.analytics.Analytics
import com.selrodor.live.analytics.AnalyticsEvent
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CueMqttPayload
import com.selrodor.live.repository.AppConfig
import com.selrodor.live.repository.MqttRepository
import com.selrodor.live.utils.TimeUtils
import com.google.gson.Gson

/**
 * Listens for triggers published over MQTT
 */
class MqttToneSource(context: Context, callback: ToneLiveData.TriggerCallback) :
    ToneSource(callback), MqttRepository.MessageListener {

    private val appContext = context.applicationContext
    /**
     * The API key is read once at construction, so a key change later does not move the
     * subscription.
     */
    private val topic: String = "live/" + AppConfig.getApiKey()
    private val gson = Gson()
    private val mqttClient = MqttRepository(context)

    private var mqttEnabled = false
    private var dryRun = false
    private var started = false

    private val handler: Handler = Handler()

    override fun getName(): String {
        return "CUEMqttToneSource"
    }

    override fun onCueData(data: CUEData) {
        super.onCueData(data)

        // Dry run also counts as enabled, so the topic is still subscribed and messages still
        // reach analytics.
        mqttEnabled = data.usesMqtt || data.usesMqttDryRun
        dryRun = data.usesMqttDryRun

        if (debug) {
            Log.i(getName(),
                "MQTT is enabled=" + mqttEnabled + " isStarted=" + started)
        }
        // Only a change in the flag subscribes or unsubscribes, so repeated data with the same
        // setting leaves the subscription alone.
        if (mqttEnabled && !started) {
            start()
        } else if (!mqttEnabled && started) {
            stop()
        }
    }

    override fun start() {
        // ToneLiveData.onActive calls start on every source, possibly before any data has arrived;
        // in that case nothing is subscribed.
        if (!mqttEnabled) return
        started = true
        mqttClient.subscribe(topic, this)
    }

    override fun stop() {
        mqttClient.unsubscribe(topic, this)
        started = false
    }

    override fun onMessage(topic: String, payload: String) {
        if (debug) {
            Log.d(getName(), "payload topic=$topic data=$payload")
        }
        if (TextUtils.isEmpty(payload)) {
            return
        }

        val raw = gson.fromJson(payload, CueMqttPayload::class.java)
        // Tracking happens before the dry-run check, so dry-run payloads are recorded too.
        Analytics.track(appContext, AnalyticsEvent.Builder("event_mqtt_triggerHeard")
            .addParam("timestampTrigger", System.currentTimeMillis().toString() + "-" + raw.trigger)
            .build()
        )

        if (debug) {
            Log.i(getName(), "isDryRun=$dryRun")
        }
        if (dryRun) {
            // Don't handle this payload, just record it to make analytics
            return
        }

        val trueTime = TimeUtils.currentTime()
        val now = System.currentTimeMillis()
        if (debug) {
            Log.d(getName(),
                "now system=$now truetime=$trueTime diff=" + (now - trueTime))
        }

        if (debug) {
            Log.d(getName(),
                "timestamp=" + raw.timestamp + " delay=" + raw.delay)
            Log.d(getName(),
                "timestamp - now = " + (raw.timestamp - trueTime))
        }
        // For example, timestamp 10000, trueTime 9500 and delay 200 give 700, so the trigger is
        // posted 700 ms later with latency 0. Timestamp 9000 gives -300, so it fires at once with
        // latency 300.
        val timeout = raw.timestamp - trueTime + raw.delay
        if (debug) {
            Log.d(getName(), "trigger timeout=$timeout")
        }

        if (timeout > 0) {
            // The no-argument Handler is bound to the looper of the thread that built this source,
            // so delayed triggers run on that thread.
            handler.postDelayed(Runnable {
                callback.onTrigger(CUETrigger.MODE_TRIGGER, raw.trigger, 0, this@MqttToneSource)
            }, timeout)
        } else {
            callback.onTrigger(CUETrigger.MODE_TRIGGER, raw.trigger, -timeout, this)
        }
    }

    companion object {
        private const val debug: kotlin.Boolean = false
    }
}
