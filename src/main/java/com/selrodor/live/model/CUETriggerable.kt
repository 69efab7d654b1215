package com.selrodor.live.model

/**
 * A service that a trigger starts; [type] is the [CUETone] type it starts.
 */
interface CUETriggerable {
    val service: CUEService
    val type: Int
    val duration: Long
        get() = service.duration
}
