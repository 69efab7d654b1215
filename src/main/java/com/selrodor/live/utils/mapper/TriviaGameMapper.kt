package com.selrodor.live.utils.mapper

import com.selrodor.live.model.CUEData
import com.selrodor.live.model.trivia.TriviaGame
import com.selrodor.live.utils.cache.ServiceUtils

/**
 * Maps the data's triviaGames by the symbol of each of their triggers.
 */
class TriviaGameMapper {
    fun load(data: CUEData?): Map<String, TriviaGame> = ServiceUtils.mapByTrigger(data?.services?.triviaGames)
}
