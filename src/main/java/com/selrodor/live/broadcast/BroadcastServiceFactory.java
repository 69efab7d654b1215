/*
 * Creates the BLE relay service only when the cue_relay_ble resource is true and
 * CUEBroadcastService reports support; otherwise it returns null, which callers pass on as an
 * absent service.
 */
package com.selrodor.live.broadcast;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrodor.cuetv.broadcast.service.CUEBroadcastService;
import com.selrodor.live.R;

public class BroadcastServiceFactory {
	@Nullable
	static CUEBroadcastService createBroadcastService(@NonNull Context context) {
		final boolean isServiceEnabled =
			context.getResources().getBoolean(R.bool.cue_relay_ble);
		final boolean isSupported = CUEBroadcastService.Companion.isSupported(context);

		if (isServiceEnabled && isSupported) {
			// Uses the same manufacturer UUID literal as BroadcastController and
			// CUEBleBroadcastReceiver.
			return CUEBroadcastService.Companion.create(
				context.getApplicationContext(),
				"00000001-0000-1000-8000-00805f9b34fb",
				null
			);
		}
		return null;
	}
}
