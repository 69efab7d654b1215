/*
 * Holds the id of a live controller, read by Gson; it defaults to 0.
 */
package com.selrodor.live.model.live

import com.google.gson.annotations.SerializedName

class LiveController(
        @SerializedName("id") val id: Int = 0
)
