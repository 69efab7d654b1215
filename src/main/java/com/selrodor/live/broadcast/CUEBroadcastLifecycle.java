/*
 * Ties the broadcast controller to the whole app's foreground state through ProcessLifecycleOwner.
 * When the process goes to the background, the controller stops and a recurring job takes over;
 * when it returns, the controller restarts and the job is cancelled. Nothing happens until
 * startObserving registers this observer.
 */
package com.selrodor.live.broadcast;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

public class CUEBroadcastLifecycle implements LifecycleObserver {
	@NonNull
	private final Context appContext;

	private final BroadcastController controller;

	public CUEBroadcastLifecycle(@NonNull Context context) {
		appContext = context.getApplicationContext();
		controller = new BroadcastController(appContext);
	}

	public String[] getRequiredPermissions() {
		return controller.requiredPermissions();
	}

	/**
	 * Adding an already registered observer has no further effect. If the app is already started,
	 * the registry replays ON_START at once, so onForeground runs immediately.
	 */
	public void startObserving() {
		ProcessLifecycleOwner.get()
			.getLifecycle()
			.addObserver(this);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	@Keep
	public void onBackground() {
		controller.stop();
		BroadcastJobScheduler.scheduleBroadcastJob(appContext);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	@Keep
	public void onForeground() {
		controller.start();
		BroadcastJobScheduler.cancelBroadcastJob(appContext);
	}
}
