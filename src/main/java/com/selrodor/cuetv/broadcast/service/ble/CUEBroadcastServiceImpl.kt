/*
 * Advertises broadcast bytes over BLE only while Bluetooth is on. A state listener creates an
 * advertiser when the adapter is enabled and drops it when the adapter is disabled, and broadcast
 * sends through whichever advertiser currently exists. The lifecycle ON_START event turns
 * Bluetooth on and starts listening, and ON_DESTROY stops advertising and listening.
 */
package com.selrodor.cuetv.broadcast.service.ble

import android.Manifest
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.selrodor.cuetv.broadcast.service.CUEBroadcastService
import com.selrodor.cuetv.broadcast.service.ble.advertising.BleAdvertiser
import com.selrodor.cuetv.broadcast.utils.CUEBroadcastUtils
import com.selrodor.cuetv.broadcast.utils.ble.BluetoothStateListener
import com.selrodor.cuetv.broadcast.utils.ble.CUEBleUtils

internal class CUEBroadcastServiceImpl(context: Context,
                                       private val uuid: String,
                                       private val timeout: Int = 5000) : CUEBroadcastService {

    private var advertiser: BleAdvertiser? = null

    private val bluetoothListener = object : BluetoothStateListener(context) {
        override fun onStateChanged(enabled: Boolean) {
            advertiser = if (enabled) {
                // Returning here skips the assignment, so an existing advertiser is kept across
                // repeated enabled notifications.
                if (advertiser != null) {
                    return
                }
                BleAdvertiser.Factory.create(uuid, timeout)
            } else {
                null
            }
        }
    }

    override fun broadcast(bytes: ByteArray) {
        // Dropped without notice while Bluetooth is off, because the advertiser is then null.
        advertiser?.startAdvertising(CUEBroadcastUtils.prepareMessage(bytes))
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun init() {
        CUEBleUtils.enableBluetooth()
        bluetoothListener.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun release() {
        advertiser?.stopAdvertising()
        bluetoothListener.stop()
    }

    override fun requiredPermissions(): Array<String> {
        return PERMISSIONS
    }

    companion object {

        private val PERMISSIONS = arrayOf(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION)

    }

}
