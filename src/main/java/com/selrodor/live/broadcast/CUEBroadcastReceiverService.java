/*
 * Job service run by the broadcast job; it creates its own BroadcastController, starting it when
 * the job starts and stopping it when the job stops.
 */
package com.selrodor.live.broadcast;

import androidx.annotation.NonNull;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class CUEBroadcastReceiverService extends JobService {
	private BroadcastController controller;

	@Override
	public void onCreate() {
		super.onCreate();
		controller = new BroadcastController(getApplicationContext());
	}

	@Override
	public boolean onStartJob(@NonNull JobParameters params) {
		controller.start();
		// Returning true tells the dispatcher that work continues past this method; true from
		// onStopJob asks for the job to be retried.
		return true;
	}

	@Override
	public boolean onStopJob(@NonNull JobParameters params) {
		controller.stop();
		return true;
	}
}
