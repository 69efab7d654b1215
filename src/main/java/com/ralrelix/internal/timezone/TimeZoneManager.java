package com.ralrelix.internal.timezone;

import com.ralrelix.android.util.Environment;
import com.ralrelix.android.util.Scheduler;

/** Keeps the device's time zone in its store. */
public final class TimeZoneManager {
    public final Scheduler scheduler;
    public final Environment environment;
    public final Object timeZoneStore;

    public TimeZoneManager(Scheduler scheduler, Environment environment, Object timeZoneStore) {
        this.scheduler = scheduler;
        this.environment = environment;
        this.timeZoneStore = timeZoneStore;
    }
}
