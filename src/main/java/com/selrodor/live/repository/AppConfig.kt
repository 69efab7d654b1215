package com.selrodor.live.repository

import android.content.Context
import android.content.SharedPreferences
import com.selrodor.live.R

/**
 * Holder for runtime SDK configuration. [init] must be called before the other members are used.
 */
object AppConfig {
    private lateinit var appContext: Context
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        appContext = context.applicationContext
        prefs = appContext.getSharedPreferences("cue_config", Context.MODE_PRIVATE)
    }

    /** Persist the API key. Pass null to clear and fall back to the shipped default. */
    fun setApiKey(apiKey: String?) {
        if (apiKey == null) {
            prefs.edit().remove("cue:apiKey").apply()
        } else {
            prefs.edit().putString("cue:apiKey", apiKey).apply()
        }
    }

    /** The active API key: the runtime-provided one, else the shipped default. */
    fun getApiKey(): String {
        val default = appContext.getString(R.string.cue_client_api_key)
        return prefs.getString("cue:apiKey", default) ?: default
    }
}
