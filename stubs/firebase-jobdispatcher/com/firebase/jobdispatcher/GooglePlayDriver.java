/*
 * Stand-in for Firebase JobDispatcher's driver (not served): turns a job into a JobInfo for Android's own
 * JobScheduler, the job's tag kept in its extras, its id derived from the tag.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;

/**
 * Hands jobs straight to Android's JobScheduler, unlike the library's driver, which sends them to
 * Google Play services.
 */
public final class GooglePlayDriver {
    static final String TAG_KEY = "com.firebase.jobdispatcher:tag";

    private final Context context;

    public GooglePlayDriver(@NonNull Context context) {
        this.context = context;
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    boolean schedule(@NonNull Job job) {
        final JobScheduler scheduler = scheduler();
        final int id = job.tag.hashCode();
        if (!job.replaceCurrent) {
            for (JobInfo pending : scheduler.getAllPendingJobs()) {
                if (pending.getId() == id) return true;
            }
        }
        final PersistableBundle extras = new PersistableBundle();
        if (job.extras != null) {
            for (String key : job.extras.keySet()) {
                final Object value = job.extras.get(key);
                // Only Integer and String extras survive here; the library keeps every bundle
                // value.
                if (value instanceof Integer) extras.putInt(key, (Integer) value);
                else if (value instanceof String) extras.putString(key, (String) value);
            }
        }
        extras.putString(TAG_KEY, job.tag);
        final JobInfo.Builder info = new JobInfo.Builder(id, new ComponentName(context, job.service))
                .setExtras(extras)
                .setPersisted(job.lifetime == Lifetime.FOREVER)
                .setBackoffCriteria(job.retryStrategy.initialBackoffSeconds * 1000L, job.retryStrategy.policy);
        if (job.recurring) {
            info.setPeriodic(job.trigger.windowEnd * 1000L);
        } else {
            info.setMinimumLatency(job.trigger.windowStart * 1000L).setOverrideDeadline(job.trigger.windowEnd * 1000L);
        }
        for (int constraint : job.constraints) {
            if (constraint == Constraint.ON_ANY_NETWORK) info.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        return scheduler.schedule(info.build()) == JobScheduler.RESULT_SUCCESS;
    }

    void cancel(@NonNull String tag) {
        scheduler().cancel(tag.hashCode());
    }
}
