/*
 * Scans with the old adapter LE API, which yields raw advertisement bytes. Those bytes are turned
 * into a ScanRecord through a parseFromBytes method found by reflection, so the listener gets the
 * same type as from the newer scanners. Start and stop do nothing while the adapter is off.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.os.Build
import java.lang.reflect.Method

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
internal class LegacyBleScanner(
    private val listener: CUEScanResultListener
) : BaseBleScanner() {

    // ScanRecord.parseFromBytes is not public API, so it is looked up by reflection
    private val parseFromBytesMethod: Method? =
        ScanRecord::class.java.methods.find { it.name == "parseFromBytes" }

    /**
     * If the reflective lookup found no method, or the raw bytes are null, the listener gets a
     * null record.
     */
    private val callback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        listener.onDeviceFound(
            device, rssi,
            scanRecord?.let { value ->
                parseFromBytesMethod?.invoke(
                    null,
                    value
                )
            } as ScanRecord?
        )
    }

    override fun onScanStart() {
        if (!adapter.isEnabled) return
        adapter.startLeScan(callback)
    }

    override fun onScanStop() {
        // Any exception from stopping is swallowed, so onScanStop never throws.
        try {
            if (!adapter.isEnabled) return
            adapter.stopLeScan(callback)
        } catch (ignored: Exception) {
        }
    }
}
