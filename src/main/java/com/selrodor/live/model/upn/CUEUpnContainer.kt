/*
 * Pairs the shared service data with its UPN payload and reports TYPE_UPN for the tones its
 * triggers resolve to.
 */
package com.selrodor.live.model.upn

import com.google.gson.annotations.SerializedName
import com.selrodor.live.model.CUEService
import com.selrodor.live.model.CUETone
import com.selrodor.live.model.CUETriggerable

class CUEUpnContainer(
        @SerializedName("service") override val service: CUEService,
        @SerializedName("upn") val upn: CUEUpn
) : CUETriggerable {
    override val type: Int
        get() = CUETone.TYPE_UPN
}
