package com.selrodor.live.utils.mapper

import com.selrodor.live.model.CUEData
import com.selrodor.live.model.upn.CUEUpnContainer
import com.selrodor.live.utils.cache.ServiceUtils

/**
 * Maps the data's upns by the symbol of each of their triggers.
 */
class UpnLoader {
    fun load(data: CUEData?): Map<String, CUEUpnContainer> = ServiceUtils.mapByTrigger(data?.services?.upns)
}
