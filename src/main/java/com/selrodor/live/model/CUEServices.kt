/*
 * Groups the service lists read from JSON, each nullable with a null default.
 */
package com.selrodor.live.model

import com.selrodor.live.model.lightshow.LightShow
import com.selrodor.live.model.live.LiveController
import com.selrodor.live.model.selfiecam.SelfieCam
import com.selrodor.live.model.trivia.TriviaGame
import com.selrodor.live.model.upn.CUEUpnContainer
import com.google.gson.annotations.SerializedName

/**
 * JSON key liveManagers feeds liveControllers and sectionList feeds sections; since sections is an
 * array, this data class's equals and hashCode compare it by reference.
 */
data class CUEServices(
        @SerializedName("selfieCams")
        val selfieCams: List<SelfieCam>? = null,
        @SerializedName("lightShows")
        val lightShows: List<LightShow>? = null,
        @SerializedName("triviaGames")
        val triviaGames: List<TriviaGame>? = null,
        @SerializedName("upns")
        val upns: List<CUEUpnContainer>? = null,
        @SerializedName("liveManagers")
        val liveControllers: List<LiveController>? = null,
        @SerializedName("sectionList")
        val sections: Array<String>? = null
)
