package com.selrodor.live.utils.token

import android.content.Context

/**
 * Keeps the last token that the token provider handed out.
 */
object TokenStore {
    private const val PREFS = "cue_token"
    private const val KEY_TOKEN = "pref:token"

    @JvmStatic
    fun saveToken(token: String?, context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply()
    }
}
