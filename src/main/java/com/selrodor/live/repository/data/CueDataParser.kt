/*
 * Turns the data JSON into CUEData using Gson, with a registered FlashDeserializer for Flash
 * values. Parse failures return null; they are reported to Analytics unless test mode is on.
 */
package com.selrodor.live.repository.data

import android.content.Context
import android.util.Log
import com.selrodor.live.CueFlags
import com.selrodor.live.analytics.Analytics
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.lightshow.Flash
import com.selrodor.live.utils.mapper.FlashDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class CueDataParser(private val context: Context) {
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Flash::class.java, FlashDeserializer())
        .create()

    private val tag = "CUEDataReposiotory"

    private var debug = false

    fun parse(data: String): CUEData? {
        try {
            // Gson also returns null for an empty string without throwing.
            return gson.fromJson(data, CUEData::class.java)
        } catch (exception: Exception) {
            val err = "Fail to parse JSON ${exception.message}"
            if (debug) Log.e(tag, err, exception)
            // Test runs skip the Analytics report so that failures they cause on purpose are not
            // sent.
            if (!CueFlags.testMode.get()) Analytics.reportError(context, err, exception)
            return null
        }
    }
}
