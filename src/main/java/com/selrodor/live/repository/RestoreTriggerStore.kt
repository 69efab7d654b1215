/*
 * Persists one pending trigger as JSON, plus per-tone cooldown timestamps, in a private
 * preferences file named "restore-trigger". The trigger and the cooldowns share that file under
 * separate keys. Every save uses apply, so the disk write finishes in the background.
 */
package com.selrodor.live.repository

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

class RestoreTriggerStore(context: Context) {
    private val prefs = context.getSharedPreferences("restore-trigger", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val cooldownKeys = CooldownKeys()

    fun saveTrigger(trigger: CUETriggerSource): Unit {
        val editor = prefs.edit()
        val triggerData = gson.toJson(trigger)
        // Only one trigger is kept: each save overwrites the previous one under the "trigger" key.
        editor.putString("trigger", triggerData)
        editor.apply()
    }

    data class CUETriggerSource(
        val mode: Int,
        val tone: String,
        val detectionLatency: Long,
        val timestamp: Long
    )

    private class CooldownKeys() {
        companion object {
            /**
             * Builds the key through the given instance, so tone "A" maps to "cooldown-A"; equal
             * tone names share one key and overwrite each other.
             */
            fun keyFor(keys: CooldownKeys, toneName: String): String {
                return keys.buildKey(toneName)
            }
        }

        private fun buildKey(toneName: String): String {
            return "cooldown-${toneName}"
        }
    }

    fun loadTrigger(): CUETriggerSource? {
        val triggerData = prefs.getString("trigger", null)
        if(triggerData != null) {
            return gson.fromJson(triggerData, CUETriggerSource::class.java)
        }
        return null
    }

    fun clearTrigger() {
        val editor = prefs.edit()
        editor.remove("trigger")
        editor.apply()
    }

    fun saveCooldown(tone: String, timeStamp: Long) {
        val editor = prefs.edit()
        editor.putLong(CooldownKeys.keyFor(cooldownKeys, tone), timeStamp)
        editor.apply()
    }

    fun loadCooldown(tone: String): Long {
        // Returns 0 when no cooldown was saved for this tone.
        return prefs.getLong(CooldownKeys.keyFor(cooldownKeys, tone),  0)
    }
}
