/*
 * Receives BLE scan results delivered as broadcast intents and hands each one to onDeviceFound,
 * which subclasses implement. register and unregister are guarded by a flag, so repeated calls are
 * ignored and unregister never reaches a receiver that is not registered. The action constant
 * links the registration filter to the PendingIntent a scanner builds.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner

import android.annotation.TargetApi
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import androidx.annotation.Keep

@TargetApi(Build.VERSION_CODES.O)
@Keep
abstract class CUEBleScannerReceiver : BroadcastReceiver(), CUEScanResultListener {
    private var isRegistered = false

    override fun onReceive(context: Context, intent: Intent) {
        // An error extra marks a failed scan: its code is logged, with 0 as the default, and no
        // results are read.
        if (intent.hasExtra(BluetoothLeScanner.EXTRA_ERROR_CODE)) {
            Log.w(
                TAG, "BLE scanner failed " + intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, 0)
            )
            return
        }
        // Intents without a result list, or with a null list, end processing without a callback.
        if (!intent.hasExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT)) {
            return
        }
        val results = intent.getParcelableArrayListExtra<ScanResult>(
            BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT
        ) ?: return
        for (result in results) {
            val device = result.device
            onDeviceFound(device, result.rssi, result.scanRecord)
        }
    }

    fun register(context: Context) {
        if (isRegistered) return
        val intentFilter = IntentFilter(ACTION_BLE_SCAN)
        // From Android 13 a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(this, intentFilter)
        }
        isRegistered = true
    }

    fun unregister(context: Context) {
        if (!isRegistered) return
        context.unregisterReceiver(this)
        isRegistered = false
    }

    companion object {

        const val ACTION_BLE_SCAN =
            "com.selrodor.cuetv.broadcast.ble.scanner.ACTION_BLE_SCAN"

        private const val TAG = "CUEBleScannerReceiver"
    }
}
