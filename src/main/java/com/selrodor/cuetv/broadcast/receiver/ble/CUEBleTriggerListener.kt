/*
 * Turns scan results into cue triggers. Only advertisements with service data under the configured
 * UUID are parsed. A trigger is forwarded only when it differs from the previous one, so a beacon
 * repeating the same message is reported once. Subclasses can override onTriggerFound to handle
 * triggers in their own way.
 */
package com.selrodor.cuetv.broadcast.receiver.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord
import android.os.ParcelUuid
import android.util.Log
import androidx.annotation.Keep
import com.selrodor.cuetv.broadcast.receiver.CUEBroadcastClient
import com.selrodor.cuetv.broadcast.receiver.ble.scanner.CUEScanResultListener
import com.selrodor.cuetv.broadcast.utils.CUEBroadcastUtils
import java.util.Arrays

@Keep
open class CUEBleTriggerListener(
    uuid: String,
    private val listener: CUEBroadcastClient.OnCueTriggerListener? = null
) : CUEScanResultListener {
    private var lastTrigger: String? = null
    /**
     * ParcelUuid.fromString throws IllegalArgumentException for a malformed uuid string, so
     * construction fails at once.
     */
    private val serviceUuid: ParcelUuid = ParcelUuid.fromString(uuid)

    override fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanRecord: ScanRecord?) {
        val serviceData = scanRecord?.serviceData ?: return
        if (DEBUG) {
            Log.d(TAG, device.name + " " + device.address + " " + rssi)
            for ((key, value) in serviceData) {
                Log.d(TAG, key.toString() + " " + Arrays.toString(value))
            }
        }
        val message = serviceData[serviceUuid] ?: return
        // A message that parseMessage turns into null is dropped without any report.
        val trigger = CUEBroadcastUtils.parseMessage(message) ?: return
        onTriggerFound(trigger)
    }

    protected open fun onTriggerFound(trigger: String) {
        // Only consecutive repeats are suppressed: the sequence A, A reports once, while A, B, A
        // reports all three.
        if (lastTrigger == trigger) return
        listener?.onCueTriggerHeard(trigger)
        lastTrigger = trigger
    }

    companion object {

        private val TAG = CUEBleTriggerListener::class.java.simpleName
        private const val DEBUG = false
    }
}
