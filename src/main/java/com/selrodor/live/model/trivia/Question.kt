package com.selrodor.live.model.trivia

import com.google.gson.annotations.SerializedName

class Question(
        @SerializedName("question") val question: String,
        @SerializedName("answers") val answers: Array<String> = emptyArray(),
        /** Index of the right one of the answers. */
        @SerializedName("correctAnswer") val correctAnswer: Int = 0
)
