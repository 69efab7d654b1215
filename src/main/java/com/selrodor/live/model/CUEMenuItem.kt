/*
 * Gson maps the cellTitle, urlString and iconPath JSON keys; only icon is declared nullable.
 */
package com.selrodor.live.model

import com.google.gson.annotations.SerializedName

data class CUEMenuItem(
        @SerializedName("cellTitle") val title: String,
        @SerializedName("urlString") val url: String,
        @SerializedName("iconPath") val icon: String?
)
