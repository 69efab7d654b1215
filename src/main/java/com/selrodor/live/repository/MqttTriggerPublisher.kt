/*
 * Turns detected tones into JSON messages on the "watcher" MQTT topic, gated by flags taken from
 * CUE data. applyCueData must run first; until then both flags stay false and publishTone sends
 * nothing.
 */
package com.selrodor.live.repository

import android.content.Context
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CUETone
import com.selrodor.live.model.CUEToneWatcherPayload
import com.google.gson.Gson

class MqttTriggerPublisher(context: Context) {
    private val mqttClient: MqttRepository
    private var mqttEnabled = false
    private var mqttDryRun = false
    private val watcherTopic = "watcher"
    private val gson = Gson()

    init{
        mqttClient = MqttRepository(context)
    }

    fun applyCueData(cueData: CUEData){
        // Dry run also counts as enabled, so usesMqtt false with usesMqttDryRun true gives enabled
        // but suppressed publishing.
        mqttEnabled = cueData.usesMqtt || cueData.usesMqttDryRun
        mqttDryRun = cueData.usesMqttDryRun
    }

    fun publishTone(tone: CUETone){
        if(mqttEnabled && !mqttDryRun){
            val trigger = CUEToneWatcherPayload(tone.trigger, AppConfig.getApiKey())
            val message = gson.toJson(trigger)
            this.mqttClient.publish(this.watcherTopic, message)
        }
    }
}
