/*
 * One FAQ entry read from the JSON; its title and body may be null.
 */
package com.selrodor.live.model

data class CUEFaq(
        val title: String?,
        val body: String?
)
