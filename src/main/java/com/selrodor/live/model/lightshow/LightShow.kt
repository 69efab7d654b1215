/*
 * Describes a light show service as Gson reads it: the shared service data, the flash sequence,
 * and the alert and winner texts. It reports TYPE_LIGHT_SHOW, so tones built from its triggers
 * carry that type.
 */
package com.selrodor.live.model.lightshow

import com.google.gson.annotations.SerializedName
import com.selrodor.live.model.CUEService
import com.selrodor.live.model.CUETone
import com.selrodor.live.model.CUETriggerable

class LightShow(
        @SerializedName("service") override val service: CUEService,
        @SerializedName("sequence") val sequence: List<Flash> = emptyList(),
        @SerializedName("alertTitle") val alertTitle: String? = null,
        @SerializedName("alertBody") val alertBody: String? = null,
        @SerializedName("alertButtonTitle") val alertButtonTitle: String? = null,
        @SerializedName("winnerMessage") val winnerMessage: String? = null
) : CUETriggerable {
    override val type: Int
        get() = CUETone.TYPE_LIGHT_SHOW
}
