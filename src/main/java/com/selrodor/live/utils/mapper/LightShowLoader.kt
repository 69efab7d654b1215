package com.selrodor.live.utils.mapper

import com.selrodor.live.model.CUEData
import com.selrodor.live.model.lightshow.LightShow
import com.selrodor.live.utils.cache.ServiceUtils

/**
 * Maps the data's lightShows by the symbol of each of their triggers.
 */
class LightShowLoader {
    fun load(data: CUEData?): Map<String, LightShow> = ServiceUtils.mapByTrigger(data?.services?.lightShows)
}
