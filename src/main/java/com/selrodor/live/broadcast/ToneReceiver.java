/*
 * Base receiver for tone URLs passed inside the app through LocalBroadcastManager.
 * sendToneBroadcast posts a tone under a fixed action and extra. A subclass registers, gets each
 * non-empty tone in onToneReceived, and unregisters. The registered flag makes unregister a no-op
 * unless register ran since the last unregister.
 */
package com.selrodor.live.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ToneReceiver extends BroadcastReceiver {
	private static final String TONE_RECEIVED_ACTION = "com.selrodor.live.broadcast.TONE_RECEIVED";
	private static final String TONE_INTENT_EXTRA = "extra:tone";

	private final AtomicBoolean registered = new AtomicBoolean(false);

	public static boolean sendToneBroadcast(@NonNull Context context, @NonNull String toneUrl) {
		final Intent intent = new Intent(TONE_RECEIVED_ACTION);
		intent.putExtra(TONE_INTENT_EXTRA, toneUrl);
		// Returns LocalBroadcastManager's result, which is true only if at least one registered
		// receiver matched the intent.
		return LocalBroadcastManager
			.getInstance(context)
			.sendBroadcast(intent);
	}

	public void unregister(@NonNull Context context) {
		// compareAndSet flips the flag once, so a second unregister, or one before any register,
		// skips the manager call.
		if (registered.compareAndSet(true, false)) {
			LocalBroadcastManager
				.getInstance(context)
				.unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (!action.equals(TONE_RECEIVED_ACTION)) {
			return;
		}
		final String tone = intent.getStringExtra(TONE_INTENT_EXTRA);
		// A missing or empty tone extra never reaches onToneReceived.
		if (!TextUtils.isEmpty(tone)) {
			onToneReceived(tone);
		}
	}

	public void register(@NonNull Context context) {
		final IntentFilter filter = new IntentFilter(TONE_RECEIVED_ACTION);
		LocalBroadcastManager
			.getInstance(context)
			.registerReceiver(this, filter);
		// The flag is set after registering; calling register twice keeps it true, and a single
		// unregister clears it.
		registered.set(true);
	}

	protected abstract void onToneReceived(@NonNull String tone);
}
