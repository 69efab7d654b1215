/*
 * Chooses a scanning strategy by platform level. From Android 8.0 results arrive as broadcasts
 * through a PendingIntent, from 5.0 through a ScanCallback, and on earlier versions through the
 * adapter's LE scan callback. All three report to the same CUEScanResultListener.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner

import android.content.Context
import android.os.Build

interface BleScanner {

    fun start()

    fun stop()

    companion object Factory {

        fun create(context: Context, listener: CUEScanResultListener): BleScanner {
            val sdkInt = Build.VERSION.SDK_INT
            return when {
                sdkInt >= Build.VERSION_CODES.O -> {
                    PendingIntentBleScanner(context, listener)
                }
                sdkInt >= Build.VERSION_CODES.LOLLIPOP -> {
                    LollipopBleScanner(listener)
                }
                else -> {
                    LegacyBleScanner(listener)
                }
            }
        }
    }
}
