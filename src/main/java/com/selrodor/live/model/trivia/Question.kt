package com.selrodor.live.model.trivia

import com.google.gson.annotations.SerializedName

class Question(
        @SerializedName("question") val question: String,
        @SerializedName("answers") val answers: List<String> = emptyList()
)
