/*
 * Holds a UPN button read with Gson: a required action string, plus an optional title, URL,
 * coordinates and location title and subtitle.
 */
package com.selrodor.live.model.upn

import com.google.gson.annotations.SerializedName

class CUEUpnButton(
        @SerializedName("title") val title: String? = null,
        @SerializedName("action") val action: String,
        @SerializedName("url") val url: String? = null,
        @SerializedName("latitude") val lat: Double = 0.0,
        @SerializedName("longitude") val lng: Double = 0.0,
        @SerializedName("locationTitle") val locationTitle: String? = null,
        @SerializedName("locationSubtitle") val locationSubtitle: String? = null
)
