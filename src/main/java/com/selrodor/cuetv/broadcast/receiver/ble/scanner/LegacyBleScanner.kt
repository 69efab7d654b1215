package com.selrodor.cuetv.broadcast.receiver.ble.scanner

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import java.lang.reflect.Method

@TargetApi(18)
class LegacyBleScanner(
    private val listener: CUEScanResultListener
) : BaseBleScanner() {

    // ScanRecord.parseFromBytes is not public API, so it is looked up by reflection
    private val parseFromBytesMethod: Method? =
        ScanRecord::class.java.methods.find { it.name == "parseFromBytes" }

    private val callback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        listener.onDeviceFound(
            device, rssi,
            scanRecord?.let { value ->
                parseFromBytesMethod?.invoke(
                    ScanRecordParser,
                    arrayOf(value)
                )
            } as ScanRecord?
        )
    }

    override fun startScan() {
        if (!bluetoothAdapter().isEnabled) return
        bluetoothAdapter().startLeScan(callback)
    }

    override fun stopScan() {
        try {
            if (!bluetoothAdapter().isEnabled) return
            bluetoothAdapter().stopLeScan(callback)
        } catch (ignored: Exception) {
        }
    }
}
