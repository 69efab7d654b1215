/*
 * Stand-in for Firebase JobDispatcher's job service (not served): an Android JobService that hands the job
 * JobScheduler starts on to the dispatcher's form of the callbacks.
 */
package com.firebase.jobdispatcher;

import androidx.annotation.NonNull;

public abstract class JobService extends android.app.job.JobService {

    /** The job is due; true while work goes on after returning. */
    public abstract boolean onStartJob(@NonNull JobParameters job);

    /** The job was stopped before it finished; true to have it run again. */
    public abstract boolean onStopJob(@NonNull JobParameters job);

    public final void jobFinished(@NonNull JobParameters job, boolean needsReschedule) {
        jobFinished(job.platform, needsReschedule);
    }

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }
}
