package com.zalsavo.faar.service.location.sensors.impl;

/** Tuning of sensor-based filtering: the share of location checks let through regardless (0 to 1). */
public final class SensorTuning {
    public final double passThroughProbability;

    public SensorTuning(double passThroughProbability) {
        this.passThroughProbability = passThroughProbability;
    }
}
