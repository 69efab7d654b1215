/*
 * Scans with the BluetoothLeScanner callback API, using the shared settings and no filters, and
 * forwards every single or batched result to the listener. Scanning starts and stops only while
 * the adapter is enabled. Scan failures are logged and not passed on.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner

import android.annotation.TargetApi
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.os.Build
import android.util.Log

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class LollipopBleScanner(private val listener: CUEScanResultListener) :
    BaseBleScanner() {

    private val scanCallback: ScanCallback = object : ScanCallback() {
        // Batches arrive only when a report delay is set; the shared settings use 0, so results
        // normally come through onScanResult.
        override fun onBatchScanResults(results: List<ScanResult>) {
            for (result in results) {
                val device = result.device
                listener.onDeviceFound(device, result.rssi, result.scanRecord)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            Log.w(TAG, "Scan failed: $errorCode")
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            listener.onDeviceFound(device, result.rssi, result.scanRecord)
        }
    }

    override fun onScanStart() {
        if (!adapter.isEnabled) return
        val settings = ScanSettingsFactory.buildSettings()
        // A null filter list reports every advertisement; when bluetoothLeScanner is null nothing
        // is started.
        adapter.bluetoothLeScanner?.startScan(null, settings, scanCallback)
    }

    override fun onScanStop() {
        try {
            if (!adapter.isEnabled) return
            // stopScan must receive the same callback instance that startScan was given.
            adapter.bluetoothLeScanner?.stopScan(scanCallback)
        } catch (ignored: Exception) {
        }
    }

    companion object {

        private const val TAG = "BluetoothLeScannerV21"
    }
}
