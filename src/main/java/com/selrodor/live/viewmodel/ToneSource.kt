package com.selrodor.live.viewmodel

import com.selrodor.live.model.CUEData

/**
 * ToneSource is the generic base class which handles triggers from various sources
 *
 */
abstract class ToneSource(
    val callback: ToneLiveData.TriggerCallback
) {
    open fun onCueData(data: CUEData) {
    }

    abstract fun start()

    abstract fun stop()

    abstract fun getName(): String
}
