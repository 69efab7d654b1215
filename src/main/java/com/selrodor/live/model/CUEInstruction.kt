/*
 * Holds instruction text and an image value, which defaults to 0.
 */
package com.selrodor.live.model

data class CUEInstruction(
        val title: String?,
        val subtitle: String?,
        val image: Int = 0
)
