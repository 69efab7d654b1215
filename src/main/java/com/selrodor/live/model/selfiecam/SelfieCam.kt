/*
 * Describes a selfie cam service read with Gson: title, bottom image URL, delay, optional filters,
 * share text and forwarding link texts.
 */
package com.selrodor.live.model.selfiecam

import com.google.gson.annotations.SerializedName
import com.selrodor.live.model.CUEService
import com.selrodor.live.model.CUETone
import com.selrodor.live.model.CUETriggerable

class SelfieCam(
        @SerializedName("service") override val service: CUEService,
        @SerializedName("titleText") val titleText: String? = null,
        @SerializedName("bottomImageUrl") val bottomImageUrl: String,
        @SerializedName("delay") val delay: Int = 0,
        @SerializedName("filters") val filters: List<Filter>? = null,
        @SerializedName("shareText") val shareText: String? = null,
        @SerializedName("forwardingURL") val forwardingURL: String? = null,
        @SerializedName("forwardingTitle") val forwardingTitle: String? = null,
        @SerializedName("forwardingBody") val forwardingBody: String? = null
) : CUETriggerable {
    /**
     * Tones built from this service by CUETone.fromTrigger or demo take this type, and
     * CueUtils.matchesTone compares it with the tone's type.
     */
    override val type: Int
        get() = CUETone.TYPE_SELFIE_CAM
}
