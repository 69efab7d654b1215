package com.ralrelix.android.util;

import android.os.Handler;
import android.os.Looper;

import java.util.TimeZone;

/** Runs jobs on a looper after a delay, and is the SDK's clock. */
public class JobScheduler {
    private final Handler handler;

    public JobScheduler(Looper looper) {
        this.handler = new Handler(looper);
    }

    public void schedule(Runnable job, long delayMillis) {
        handler.postDelayed(job, delayMillis);
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }
}
