/*
 * Schedules and cancels a recurring Firebase JobDispatcher job tagged "broadcast" that runs
 * CUEBroadcastReceiverService. Each call builds its own dispatcher from the application context,
 * and scheduling first cancels any job with the same tag.
 */
package com.selrodor.live.broadcast;

import android.content.Context;

import androidx.annotation.NonNull;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

class BroadcastJobScheduler {
	static void scheduleBroadcastJob(@NonNull Context context) {
		// Cancelling first means repeated scheduling leaves one job; setReplaceCurrent replaces a
		// same-tag job as well.
		cancelBroadcastJob(context);

		final FirebaseJobDispatcher dispatcher =
				new FirebaseJobDispatcher(new GooglePlayDriver(context.getApplicationContext()));
		Job startBroadcastJob = dispatcher
			.newJobBuilder()
			.setService(CUEBroadcastReceiverService.class)
			.setTag("broadcast")
			.setRecurring(true)
			.setReplaceCurrent(true)
			.setLifetime(Lifetime.UNTIL_NEXT_BOOT)
			.setTrigger(Trigger.executionWindow(5, 5))
			.setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
			.build();
		// mustSchedule throws instead of returning an error result when scheduling fails.
		dispatcher.mustSchedule(startBroadcastJob);
	}

	static void cancelBroadcastJob(@NonNull Context context) {
		FirebaseJobDispatcher dispatcher =
				new FirebaseJobDispatcher(new GooglePlayDriver(context.getApplicationContext()));
		dispatcher.cancel("broadcast");
	}
}
