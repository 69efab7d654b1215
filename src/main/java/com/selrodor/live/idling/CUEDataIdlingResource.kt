/*
 * Tells Espresso whether CUEData has arrived, so tests wait for it. setData updates a shared flag
 * and notifies the registered callback when it becomes idle, and isIdleNow reads the same flag.
 */
package com.selrodor.live.idling

import androidx.test.espresso.IdlingResource
import com.selrodor.live.model.CUEData
import java.util.concurrent.atomic.AtomicBoolean

class CUEDataIdlingResource : IdlingResource {

    private val hasData = AtomicBoolean(false)
    private var callback: IdlingResource.ResourceCallback? = null

    fun setData(data: CUEData?) {
        // Null data makes the resource busy again without notifying.
        hasData.set(data != null)
        if (hasData.get()) {
            callback?.onTransitionToIdle()
        }
    }

    override fun getName(): String {
        return CUEDataIdlingResource::class.java.name
    }

    override fun isIdleNow(): Boolean {
        return hasData.get()
    }

    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {
        this.callback = callback
    }

}
