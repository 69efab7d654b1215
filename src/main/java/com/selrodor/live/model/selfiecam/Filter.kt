/*
 * Names a selfie cam filter and gives its optional URL.
 */
package com.selrodor.live.model.selfiecam

import com.google.gson.annotations.SerializedName

data class Filter(
        @SerializedName("name") val name: String,
        @SerializedName("url") val url: String?
)
