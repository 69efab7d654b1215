/*
 * Builds the scan settings shared by the callback and PendingIntent scanners: low-latency scanning
 * with results reported at once. On Android 6.0 and later every match is reported with aggressive
 * matching, and on 8.0 and later scanning uses legacy advertisements on all supported PHYs.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner

import android.bluetooth.le.ScanSettings
import android.os.Build

internal object ScanSettingsFactory {

    fun buildSettings(): ScanSettings {

        val builder = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setReportDelay(0)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setLegacy(true) limits results to legacy advertising packets.
            builder.setLegacy(true).setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
        }

        return builder.build()
    }
}
