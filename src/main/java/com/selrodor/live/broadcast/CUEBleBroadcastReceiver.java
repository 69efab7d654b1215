/*
 * Receives BLE scan results through the CUEBleScannerReceiver base and forwards each found device
 * to a trigger listener. The listener, with its processor and optional relay service, is built
 * lazily on the first onReceive, before the base class handles the intent.
 */
package com.selrodor.live.broadcast;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.selrodor.cuetv.broadcast.receiver.ble.CUEBleTriggerListener;
import com.selrodor.cuetv.broadcast.receiver.ble.scanner.CUEBleScannerReceiver;
import com.selrodor.cuetv.broadcast.service.CUEBroadcastService;

public class CUEBleBroadcastReceiver extends CUEBleScannerReceiver {
	private CUEBleTriggerListener triggerListener;

	@Override
	public void onDeviceFound(@NonNull BluetoothDevice device, int rssi, ScanRecord record) {
		// Devices reported before the first onReceive are dropped, since the listener does not
		// exist yet.
		if (triggerListener != null) {
			triggerListener.onDeviceFound(device, rssi, record);
		}
	}

	@Override
	public void onReceive(@NonNull Context context, @NonNull Intent intent) {
		if (triggerListener == null) {
			final CUEBroadcastService broadcastService =
				BroadcastServiceFactory.createBroadcastService(context);

			final CUEBleTriggerProcessor triggerProcessor = new CUEBleTriggerProcessor(context, broadcastService);
			final String manufacturerId = "00000001-0000-1000-8000-00805f9b34fb";
			triggerListener = new CUEBleTriggerListener(manufacturerId, triggerProcessor);
		}

		// Runs after the listener setup, so any onDeviceFound that the base class raises while
		// handling this intent finds a listener.
		super.onReceive(context, intent);
	}
}
