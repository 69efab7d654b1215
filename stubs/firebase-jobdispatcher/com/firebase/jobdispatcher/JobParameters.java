/*
 * Stand-in for Firebase JobDispatcher's job parameters (not served): the tag and extras of a job that runs.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

import androidx.annotation.NonNull;

public final class JobParameters {
    final android.app.job.JobParameters platform;
    private final String tag;
    private final Bundle extras;

    JobParameters(@NonNull android.app.job.JobParameters platform) {
        this.platform = platform;
        extras = new Bundle(platform.getExtras());
        tag = extras.getString(GooglePlayDriver.TAG_KEY);
        extras.remove(GooglePlayDriver.TAG_KEY);
    }

    @NonNull
    public String getTag() {
        return tag;
    }

    @NonNull
    public Bundle getExtras() {
        return extras;
    }
}
