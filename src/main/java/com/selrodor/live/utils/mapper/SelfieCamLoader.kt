package com.selrodor.live.utils.mapper

import com.selrodor.live.model.CUEData
import com.selrodor.live.model.selfiecam.SelfieCam
import com.selrodor.live.utils.cache.ServiceUtils

/**
 * Maps the data's selfieCams by the symbol of each of their triggers.
 */
class SelfieCamLoader {
    fun load(data: CUEData?): Map<String, SelfieCam> = ServiceUtils.mapByTrigger(data?.services?.selfieCams)
}
