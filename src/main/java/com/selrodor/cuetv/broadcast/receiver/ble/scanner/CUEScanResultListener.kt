/*
 * Receives each BLE advertisement found, with its signal strength and a parsed record, which may
 * be null.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord
import androidx.annotation.Keep

@Keep
interface CUEScanResultListener {

    fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanRecord: ScanRecord?)
}
