/*
 * Turns the presence of sensor samples into a binary stillness score for StillnessProbe callers.
 */
package com.zalsavo.faar.service.location.filter;

import com.zalsavo.faar.service.location.sensors.SensorRegistry;

/**
 * Scores 1 when the {@link SensorRegistry} reports no samples, otherwise 0.
 */
public final class StillnessCheck implements StillnessProbe {
    private final SensorRegistry sensors;

    public StillnessCheck(SensorRegistry sensors) {
        this.sensors = sensors;
    }

    @Override
    public final int stillnessScore() {
        // Queries the registry on every call, with no caching.
        return sensors.getSamples().size() == 0
            ? 1 : 0;
    }
}
