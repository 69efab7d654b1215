/*
 * Advertises on Android O and later through a single reusable AdvertisingSet. The first start
 * creates the set asynchronously, and ModernCallback stores it once it has started. Later starts
 * disable the stored set, replace its data and enable it again rather than creating another set.
 * Stopping releases the set, and the callback clears the stored reference when the platform
 * reports that it has stopped.
 */
package com.selrodor.cuetv.broadcast.service.ble.advertising

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.AdvertisingSet
import android.bluetooth.le.AdvertisingSetCallback
import android.bluetooth.le.AdvertisingSetParameters
import android.os.Build
import android.util.Log

@TargetApi(Build.VERSION_CODES.O)
internal class ModernBleAdvertiser constructor(uuid: String, timeout: Int)
    : BleAdvertiser(uuid, timeout) {

    private val callback = ModernCallback()
    /**
     * Null until the platform reports the set started, and null again after it reports the set
     * stopped, so a start issued before the first callback arrives creates a new set.
     */
    private var advertisingSet: AdvertisingSet? = null

    override fun startAdvertising(bytes: ByteArray) {
        val data = buildAdvertiseData(uuid, bytes)
        val set = this.advertisingSet
        // advertising duration is given in units of 10 ms
        val duration = timeout / 10
        // Example: the default timeout of 5000 ms gives 500 units, so each message stays enabled
        // for five seconds; a maxExtendedAdvertisingEvents value of 0 sets no event limit.
        if (set != null) {
            // The data is changed while the set is disabled, then advertising restarts with a
            // fresh duration.
            set.enableAdvertising(false, 0, 0)
            set.setAdvertisingData(data)
            set.enableAdvertising(true, duration, 0)
        } else {
            val parameters = buildParameters()
            Log.d(TAG, "Starting advertising: $data")
            advertiser?.startAdvertisingSet(parameters, data, null, null, null, duration, 0, callback)
        }
    }

    override fun stopAdvertising() {
        Log.d(TAG, "Stopping advertising")
        advertiser?.stopAdvertisingSet(this.callback)
    }

    override val maxPayloadSize: Int
        get() {
            // A reported length of zero or less falls back to the base value of 31 bytes, and the
            // set's legacy mode takes no more than those; this value sets the limit that
            // buildAdvertiseData enforces.
            val maxSize = BluetoothAdapter.getDefaultAdapter().getLeMaximumAdvertisingDataLength()
            if (maxSize > 0) {
                return minOf(maxSize, super.maxPayloadSize)
            }
            return super.maxPayloadSize
        }

    private inner class ModernCallback : AdvertisingSetCallback() {

        override fun onAdvertisingSetStarted(advertisingSet: AdvertisingSet?, txPower: Int, status: Int) {
            // The set is stored even when the status signals failure, so later starts reuse
            // whatever set the platform passed.
            this@ModernBleAdvertiser.advertisingSet = advertisingSet
            if (status != ADVERTISE_SUCCESS) {
                val message = when (status) {
                    ADVERTISE_FAILED_ALREADY_STARTED -> "Previous advertise is still running"
                    ADVERTISE_FAILED_DATA_TOO_LARGE -> "Message is too large"
                    ADVERTISE_FAILED_FEATURE_UNSUPPORTED -> "Feature not supported"
                    ADVERTISE_FAILED_INTERNAL_ERROR -> "Internal error"
                    ADVERTISE_FAILED_TOO_MANY_ADVERTISERS -> "Too many advertisers"
                    else -> return
                }
                Log.w(TAG, message)
            } else {
                Log.d(TAG, "Advertising successfully started")
            }
        }

        override fun onAdvertisingDataSet(advertisingSet: AdvertisingSet?, status: Int) {
            Log.d(TAG, "Advertising data set: $status")
        }

        override fun onAdvertisingEnabled(advertisingSet: AdvertisingSet?, enable: Boolean, status: Int) {
            Log.d(TAG, "Advertising enabled=$enable")
        }

        override fun onAdvertisingSetStopped(advertisingSet: AdvertisingSet?) {
            Log.d(TAG, "Advertising successfully stopped")
            this@ModernBleAdvertiser.advertisingSet = null
        }

    }

    companion object {

        private val TAG = ModernBleAdvertiser::class.java.simpleName

        private fun buildParameters(): AdvertisingSetParameters {
            return AdvertisingSetParameters.Builder()
                    .setTxPowerLevel(AdvertisingSetParameters.TX_POWER_HIGH)
                    .setInterval(AdvertisingSetParameters.INTERVAL_HIGH)
                    .setLegacyMode(true)
                    .setConnectable(false)
                    .build()
        }

    }

}
