package com.ralrelix.android.jobs;

import android.util.Log;

import com.ralrelix.android.util.JobContext;
import com.ralrelix.android.util.JobScheduler;

/**
 * A task that its {@link JobScheduler} runs once the first delay has passed after {@link #start()}, and then again
 * each time its interval has passed.
 */
public abstract class Job implements Runnable {
    /** An interval that never comes round: the job runs no more. */
    protected static final long NEVER = Long.MAX_VALUE / 2;

    protected final JobContext context;
    protected final JobScheduler scheduler;
    public final String name;
    private final long firstDelayMillis;

    protected Job(JobContext context, JobScheduler scheduler, String name) {
        this(context, scheduler, name, 0);
    }

    protected Job(JobContext context, JobScheduler scheduler, String name, long firstDelayMillis) {
        this.context = context;
        this.scheduler = scheduler;
        this.name = name;
        this.firstDelayMillis = firstDelayMillis;
    }

    public abstract void execute() throws Exception;

    protected long getRunInterval() {
        return NEVER;
    }

    protected long getIntervalMillis() {
        return getRunInterval();
    }

    protected long getFirstDelayMillis() {
        return firstDelayMillis;
    }

    public final void start() {
        scheduler.schedule(this, getFirstDelayMillis());
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            Log.w(name, "Job failed", e);
        }
        scheduler.schedule(this, getIntervalMillis());
    }
}
