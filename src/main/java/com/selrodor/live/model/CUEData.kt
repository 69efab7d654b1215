/*
 * Holds the settings and texts for one API key, parsed by Gson from the JSON the data endpoint
 * serves: demo keys and switches, feature flags, ranking and trivia timings, menus, instructions,
 * FAQs and screen texts. Every constructor parameter has a default, so Kotlin gives the class a
 * no-argument constructor and keys missing from the JSON keep the defaults shown. The theme colour
 * arrives as a hex string and is turned into a colour int only when read.
 */
package com.selrodor.live.model

import android.graphics.Color
import com.google.gson.annotations.SerializedName

/**
 * The CUE data of one API key, as the data endpoint serves it (read with Gson).
 */
class CUEData(
        val services: CUEServices? = null,
        val demoApiKey: String? = null,
        val clientImageUrl: String? = null,
        @SerializedName("clientThemeColor") private val clientThemeColorHex: String? = null,
        val demoTrackUrl: String? = null,
        val demoTriggerLightShow: String? = null,
        val demoTriggerSelfieCam: String? = null,
        val demoTriggerTrivia: String? = null,
        val demoLightShow: Boolean? = null,
        val demoSelfieCam: Boolean? = null,
        val demoTrivia: Boolean? = null,
        val demoMessaging: Boolean? = null,
        val demoDJMode: Boolean? = null,
        val usesMqtt: Boolean = false,
        val usesMqttDryRun: Boolean = false,
        val isBleRelayEnabled: Boolean = false,
        val isRequestReviewEnabled: Boolean = false,
        val isSectionSelectorEnabled: Boolean = false,
        val disableTriviaFlash: Boolean = false,
        val rankQueryDelayTime: Long = 0,
        val rankQueryRetryInterval: Long = 0,
        val rankerQueryTimeout: Long = 0,
        val triviaMaxDelayTime: Long = 0,
        val menuTexts: Array<String>? = null,
        val customMenu: Array<CUEMenuItem>? = null,
        val versions: Array<String>? = null,
        val directions: String? = null,
        val instructions: Array<CUEInstruction> = emptyArray(),
        val faqs: Array<CUEFaq>? = null,
        val instructionalViewTitle: String? = null,
        val instructionalViewBodyLeft1: String? = null,
        val instructionalViewBodyLeft2: String? = null,
        val instructionalViewBodyLeft3: String? = null,
        val instructionalViewBodyRight1: String? = null,
        val instructionalViewBodyRight2: String? = null,
        val instructionalViewBodyRight3: String? = null,
        val shareToVideoboardText: String? = null,
        val title: String? = null,
        val subtitle: String? = null,
        val body: String? = null,
        val email: String? = null,
        val fomo: String? = null,
        val fomoButton: String? = null,
        val linkUrl: String? = null,
        val footerLeftTitle: String? = null,
        val footerLeftBody: String? = null,
        val footerCenterTitle: String? = null,
        val footerCenterBody: String? = null,
        val footerRightTitle: String? = null,
        val footerRightBody: String? = null
) {
    // Parsed again on each read: "#FF0000" gives the int of opaque red. The value is null when the
    // JSON has no colour, and an unparseable string makes Color.parseColor throw
    // IllegalArgumentException on every read.
    val clientThemeColor: Int?
        get() = clientThemeColorHex?.let { Color.parseColor(it) }
}
