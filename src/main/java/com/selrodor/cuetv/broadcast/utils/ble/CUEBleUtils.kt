/*
 * Turns the default Bluetooth adapter on or off; each call does nothing when the device has no
 * adapter or the adapter is already in the requested state.
 */
package com.selrodor.cuetv.broadcast.utils.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import androidx.annotation.Keep

@Keep
object CUEBleUtils {
    @Keep
    const val SERVICE_UUID = "00000001-0000-1000-8000-00805f9b34fb"

    /**
     * Requires BLUETOOTH_ADMIN permission.
     */
    @SuppressLint("MissingPermission")
    @Keep
    fun enableBluetooth() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter != null && !adapter.isEnabled) {
            // enable() only starts the change; completion arrives later as an adapter state
            // broadcast.
            adapter.enable()
        }
    }

    @SuppressLint("MissingPermission")
    @Keep
    fun disableBluetooth() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter != null && adapter.isEnabled) {
            adapter.disable()
        }
    }
}
