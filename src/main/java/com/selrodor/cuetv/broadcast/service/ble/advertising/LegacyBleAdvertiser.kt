/*
 * Advertises on platforms before O using the one-shot AdvertiseCallback API. Every start stops the
 * previous advertisement for the shared callback, then advertises non-connectable data at low
 * latency and high power for the configured timeout. Failures are only logged.
 */
package com.selrodor.cuetv.broadcast.service.ble.advertising

import android.annotation.TargetApi
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings
import android.os.Build
import android.util.Log

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class LegacyBleAdvertiser constructor(uuid: String, timeout: Int)
    : BleAdvertiser(uuid, timeout) {

    /**
     * A single callback instance is reused, because stopAdvertising identifies the running
     * advertisement by that same object.
     */
    private val callback = LegacyCallback()

    override fun startAdvertising(bytes: ByteArray) {
        // Stopping first avoids an already-started failure for the reused callback when a new
        // message replaces the current one.
        stopAdvertising()
        val settings = buildSettings(timeout)
        val data = buildAdvertiseData(uuid, bytes)
        Log.d(TAG, "Starting advertising: $data")
        advertiser?.startAdvertising(settings, data, callback)
    }

    override fun stopAdvertising() {
        Log.d(TAG, "Stopping advertising")
        advertiser?.stopAdvertising(callback)
    }

    private inner class LegacyCallback : AdvertiseCallback() {

        override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
            Log.d(TAG, "Advertising successfully started: $settingsInEffect")
        }

        /**
         * Unrecognised codes return early and are not logged.
         */
        override fun onStartFailure(errorCode: Int) {
            val message = when (errorCode) {
                ADVERTISE_FAILED_ALREADY_STARTED -> "Previous advertise is still running"
                ADVERTISE_FAILED_DATA_TOO_LARGE -> "Message is too large"
                ADVERTISE_FAILED_FEATURE_UNSUPPORTED -> "Feature not supported"
                ADVERTISE_FAILED_INTERNAL_ERROR -> "Internal error"
                ADVERTISE_FAILED_TOO_MANY_ADVERTISERS -> "Too many advertisers"
                else -> return
            }
            Log.w(TAG, message)
        }

    }

    companion object {

        private val TAG = LegacyBleAdvertiser::class.java.simpleName

        /**
         * The timeout is in milliseconds; with the default of 5000, the platform ends the
         * advertisement after five seconds without a stop call.
         */
        private fun buildSettings(timeout: Int): AdvertiseSettings {
            return AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                    .setConnectable(false)
                    .setTimeout(timeout)
                    .build()
        }
    }

}
