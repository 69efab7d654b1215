package com.selrodor.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Symbols the engine detected, read by Gson from its JSON message; the indices are the
 * dot-separated "raw-indices" field.
 */
@Keep
data class CUESymbols(
    @SerializedName("raw-indices") val indices: String? = null,
    @Transient val parseLatency: Long = 0
) {
    fun withParseLatency(latency: Long): CUESymbols = copy(parseLatency = latency)
}
