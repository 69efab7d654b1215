/*
 * Pairs an optional relay service with a BLE broadcast client and starts or stops them together.
 * The package-private constructor builds a CUEBleTriggerProcessor around the service and hands it
 * to CUEBroadcastClient.create with the application context. stop also releases the service when
 * one was created.
 */
package com.selrodor.live.broadcast;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrodor.cuetv.broadcast.receiver.CUEBroadcastClient;
import com.selrodor.cuetv.broadcast.service.CUEBroadcastService;

public class BroadcastController {
	@Nullable
	private final CUEBroadcastService service;
	private final CUEBroadcastClient client;

	BroadcastController(@NonNull Context context) {
		final Context appContext = context.getApplicationContext();
		// Null when relaying is disabled or unsupported; the processor receives that null as is.
		service = BroadcastServiceFactory.createBroadcastService(appContext);

		final CUEBleTriggerProcessor broadcastProcessor =
			new CUEBleTriggerProcessor(appContext, service);

		final String manufacturerId = "00000001-0000-1000-8000-00805f9b34fb";

		client = CUEBroadcastClient.Companion.create(
			appContext,
			manufacturerId,
			broadcastProcessor,
			null
		);
	}

	public String[] requiredPermissions() {
		return client.requiredPermissions();
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
		if (service != null) {
			service.release();
		}
	}
}
