/*
 * Base for the two BLE advertiser variants. It holds the service uuid, the duration, the system LE
 * advertiser and a size-checked builder for advertise data. Factory picks the set-based Android O
 * variant or the older callback-based one by platform level.
 */
package com.selrodor.cuetv.broadcast.service.ble.advertising

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.BluetoothLeAdvertiser
import android.os.Build
import android.os.ParcelUuid

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal abstract class BleAdvertiser(
        protected val uuid: String,
        protected val timeout: Int
) {
    /**
     * May be null when the adapter exists but offers no LE advertiser, so subclasses call it with
     * safe calls.
     */
    protected val advertiser: BluetoothLeAdvertiser? = (BluetoothAdapter.getDefaultAdapter()
            ?: throw IllegalStateException("Bluetooth adapter is not available")).bluetoothLeAdvertiser

    open val maxPayloadSize: Int
        get() = 31

    abstract fun startAdvertising(bytes: ByteArray)

    abstract fun stopAdvertising()

    /**
     * The bytes go in as service data under the given uuid; for example, 32 bytes against the
     * default limit of 31 throws before anything is sent.
     */
    fun buildAdvertiseData(uuid: String, bytes: ByteArray): AdvertiseData {
        val maxSize = maxPayloadSize
        if (bytes.size > maxSize) {
            throw IllegalArgumentException(
                    "Message is too big: ${bytes.size}. Max is $maxSize")
        }
        val parcelUuid = ParcelUuid.fromString(uuid)
        return AdvertiseData.Builder()
                .addServiceData(parcelUuid, bytes)
                .build()
    }

    companion object Factory {
        fun create(uuid: String, timeout: Int): BleAdvertiser {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ModernBleAdvertiser(uuid, timeout)
            } else {
                LegacyBleAdvertiser(uuid, timeout)
            }
        }
    }

}
