/*
 * Stand-in for Firebase JobDispatcher (not served): schedules and cancels jobs through its driver, which hands
 * them on to Android's JobScheduler. Only the members the CUE SDK calls.
 */
package com.firebase.jobdispatcher;

import androidx.annotation.NonNull;

public final class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(@NonNull GooglePlayDriver driver) {
        this.driver = driver;
    }

    @NonNull
    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules the job; throws when the scheduler refuses it. */
    public void mustSchedule(@NonNull Job job) {
        if (!driver.schedule(job)) {
            throw new IllegalStateException("Job " + job.tag + " could not be scheduled");
        }
    }

    public void cancel(@NonNull String tag) {
        driver.cancel(tag);
    }
}
