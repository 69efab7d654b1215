package com.zalsavo.faar.service.location.sensors.impl;

import com.ralrelix.android.util.JobScheduler;

import java.util.ArrayList;
import java.util.List;

/** The last sensor samples seen, and when they were last replaced by different ones. */
public final class SensorCache {
    private final JobScheduler clock;
    private List<?> samples = new ArrayList<>();
    public long lastResetTime;

    public SensorCache(JobScheduler clock) {
        this.clock = clock;
    }

    /** @return whether the samples differ from the cached ones, which they then replace */
    public boolean update(List<?> current) {
        if (samples.equals(current)) {
            return false;
        }
        samples = new ArrayList<>(current);
        lastResetTime = clock.currentTimeMillis();
        return true;
    }
}
