/*
 * Runs BLE scanning for cue triggers while Bluetooth is on. start asks for Bluetooth to be enabled
 * and begins watching its state. Each switch to enabled creates and starts a scanner that feeds
 * found devices into a trigger listener, which passes new triggers to the client's listener. stop
 * halts the current scanner and the state watch, and release does the same.
 */
package com.selrodor.cuetv.broadcast.receiver.ble

import android.Manifest
import android.content.Context
import com.selrodor.cuetv.broadcast.receiver.CUEBroadcastClient
import com.selrodor.cuetv.broadcast.receiver.ble.scanner.BleScanner
import com.selrodor.cuetv.broadcast.utils.ble.BluetoothStateListener
import com.selrodor.cuetv.broadcast.utils.ble.CUEBleUtils

class CUEBleBroadcastClientImpl(
    context: Context,
    uuid: String,
    override val listener: CUEBroadcastClient.OnCueTriggerListener
) : CUEBroadcastClient {

    /**
     * One trigger listener is shared by every scanner this client creates, so its memory of the
     * last trigger carries across Bluetooth off and on cycles.
     */
    private val triggerListener: CUEBleTriggerListener = CUEBleTriggerListener(uuid, listener)
    private var scanner: BleScanner? = null
    private val bluetoothListener = object : BluetoothStateListener(context) {
        override fun onStateChanged(enabled: Boolean) {
            if (enabled) {
                // A repeated enabled report keeps the existing scanner instead of starting a
                // second one.
                if (scanner != null) return

                scanner = BleScanner.create(context, triggerListener)
                scanner?.start()
            } else {
                scanner = null
            }
        }
    }

    override fun requiredPermissions(): Array<String> = PERMISSIONS

    override fun start() {
        CUEBleUtils.enableBluetooth()
        bluetoothListener.start()
    }

    override fun stop() {
        scanner?.stop()
        scanner = null
        bluetoothListener.stop()
    }

    override fun release() {
        stop()
    }

    companion object {

        private val PERMISSIONS = arrayOf(
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }
}
