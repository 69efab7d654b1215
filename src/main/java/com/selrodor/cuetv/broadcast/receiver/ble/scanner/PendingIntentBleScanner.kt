/*
 * Scans on Android 8.0 and later by giving the system a PendingIntent. The system broadcasts
 * results to a receiver registered on the application context, which forwards them to the
 * listener. start registers the receiver before starting the scan, so no result broadcast arrives
 * unheard. stop unregisters the receiver, stops the scan for the stored PendingIntent and then
 * clears it.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner

import android.annotation.TargetApi
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord
import android.content.Context
import android.content.Intent
import android.os.Build

@TargetApi(Build.VERSION_CODES.O)
internal class PendingIntentBleScanner(
    context: Context,
    private val listener: CUEScanResultListener
) : BleScanner {
    private val context: Context = context.applicationContext
    /**
     * Construction throws IllegalStateException when the device has no Bluetooth adapter.
     */
    private val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?:
        throw IllegalStateException("Bluetooth is not available")
    private var pendingIntent: PendingIntent? = null
    private val receiver: CUEBleScannerReceiver = object : CUEBleScannerReceiver() {
        public override fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanRecord: ScanRecord?) {
            listener.onDeviceFound(device, rssi, scanRecord)
        }
    }

    override fun start() {
        receiver.register(context)
        val settings = ScanSettingsFactory.buildSettings()
        // The intent is limited to this package. The fixed request code with FLAG_UPDATE_CURRENT
        // yields a matching PendingIntent on every call, and stopScan needs that match to find the
        // running scan.
        val intent = PendingIntent.getBroadcast(context, 42,
            Intent(CUEBleScannerReceiver.ACTION_BLE_SCAN).setPackage(context.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT)
        pendingIntent = intent
        intent?.let { bluetoothAdapter.bluetoothLeScanner?.startScan(null, settings, it) }
    }

    override fun stop() {
        val intent = pendingIntent
        // Without a stored intent no scan was started, so stop only resets the field.
        if (intent != null) {
            receiver.unregister(context)
            bluetoothAdapter.bluetoothLeScanner?.stopScan(intent)
        }
        pendingIntent = null
    }
}
