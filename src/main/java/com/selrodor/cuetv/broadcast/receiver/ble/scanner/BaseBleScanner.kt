/*
 * Runs a Bluetooth scanner that can be started and stopped once each, and leaves the actual
 * scanning to subclasses through onScanStart and onScanStop. The start and stop methods check the
 * adapter state and the started flag, then hand off to a main-looper Handler that can switch
 * between scan and pause phases through messages.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner

import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

internal abstract class BaseBleScanner : BleScanner {

    private var started = false
    /**
     * Resolved at construction, so creating any subclass on a device without a Bluetooth adapter
     * throws IllegalStateException.
     */
    protected val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            ?: throw IllegalStateException("Bluetooth is not available")
    private val timer = ScanTimer()

    override fun start() {
        if (!adapter.isEnabled) {
            Log.w(TAG, "Bluetooth is not enabled")
            return
        }
        if (started) {
            Log.w(TAG, "Scanner has already been started")
            return
        }
        // ScanTimer.start calls its own stop first, so subclasses receive onScanStop immediately
        // before onScanStart.
        timer.start()
        started = true
        Log.d(TAG, "Scanner started")
    }

    override fun stop() {
        if (!started) {
            return
        }
        timer.stop()
        started = false
        Log.d(TAG, "Scanner stopped")
    }

    protected abstract fun onScanStart()

    protected abstract fun onScanStop()

    private inner class ScanTimer internal constructor(
            private val scanPeriod: Long = 10_000,
            private val pausePeriod: Long = 1_000
    ) : Handler(Looper.getMainLooper()) {

        private val startMessage = 1
        private val stopMessage = 2

        fun start() {
            stop()
            onScanStart()
        }

        fun stop() {
            removeCallbacksAndMessages(null)
            onScanStop()
        }

        // Alternates phases: a start message begins a scan and queues a stop message 10,000 ms
        // later, and a stop message ends the scan and queues a start message 1,000 ms later.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                startMessage -> {
                    onScanStart()
                    sendEmptyMessageDelayed(stopMessage, scanPeriod)
                }
                stopMessage -> {
                    onScanStop()
                    sendEmptyMessageDelayed(startMessage, pausePeriod)
                }
            }
        }

    }

    companion object {
        private val TAG = BaseBleScanner::class.java.simpleName
    }

}
