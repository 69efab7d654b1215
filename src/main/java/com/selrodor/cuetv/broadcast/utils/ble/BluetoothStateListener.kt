/*
 * Reports Bluetooth on/off to a subclass by listening for adapter state broadcasts while a
 * lifecycle is started. start registers the receiver and immediately reports the current adapter
 * state, and stop unregisters it. The isRegistered flag makes a repeated start or stop a no-op.
 * onReceive reports true only for STATE_ON.
 */
package com.selrodor.cuetv.broadcast.utils.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import java.util.concurrent.atomic.AtomicBoolean

@Keep
abstract class BluetoothStateListener internal constructor(private val context: Context) : BroadcastReceiver(), LifecycleObserver {
    private var isRegistered = AtomicBoolean(false)

    abstract fun onStateChanged(enabled: Boolean)

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    @SuppressLint("MissingPermission")
    fun start() {
        if (isRegistered.get()) {
            return
        }

        context.registerReceiver(this, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))

        val adapter = BluetoothAdapter.getDefaultAdapter()
        // A device with no Bluetooth adapter is reported as disabled.
        onStateChanged(adapter?.isEnabled ?: false)
        isRegistered.set(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        if (isRegistered.get()) {
            context.unregisterReceiver(this)
            isRegistered.set(false)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != BluetoothAdapter.ACTION_STATE_CHANGED) {
            return
        }

        // Any state other than STATE_ON is reported as disabled, including the turning-on and
        // turning-off states and the -1 default for a missing extra.
        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
        Log.d(TAG, "BT state changed: $state")
        when (state) {
            BluetoothAdapter.STATE_ON -> onStateChanged(true)
            else -> onStateChanged(false)
        }
    }

    companion object {
        private val TAG = BluetoothStateListener::class.java.simpleName
    }
}
