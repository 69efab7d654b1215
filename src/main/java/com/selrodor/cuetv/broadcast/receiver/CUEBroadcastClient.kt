/*
 * Defines a receiver of cue triggers heard over BLE whose start, stop and release can follow an
 * Android lifecycle through the annotated observer methods. The create factory always builds the
 * BLE implementation. When an owner is given, it registers that implementation as the owner's
 * observer, so ON_START, ON_STOP and ON_DESTROY drive scanning without manual calls.
 */
package com.selrodor.cuetv.broadcast.receiver

import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.selrodor.cuetv.broadcast.receiver.ble.CUEBleBroadcastClientImpl

@Keep
interface CUEBroadcastClient : LifecycleObserver {

    @Keep
    interface OnCueTriggerListener {
        fun onCueTriggerHeard(trigger: String)
    }

    val listener: OnCueTriggerListener
    fun requiredPermissions(): Array<String>

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start()

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop()

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun release()

    companion object {

        @Keep
        fun create(
            context: Context,
            uuid: String,
            listener: OnCueTriggerListener,
            owner: LifecycleOwner?
        ): CUEBroadcastClient {
            val client = CUEBleBroadcastClientImpl(
                context, uuid,
                listener
            )
            // With a null owner the caller must call start, stop and release itself, or scanning
            // never begins.
            if (owner != null) {
                owner.lifecycle.addObserver(client)
            }
            return client
        }
    }
}
