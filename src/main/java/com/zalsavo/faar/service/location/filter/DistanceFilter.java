/*
 * Decides whether a batch of location samples passes, returning true as soon as any check hits: a
 * random pass-through, large recent movement with low stillness, a change in cached sensor
 * samples, or eight minutes since the last timed pass or cache reset. onPlaceChanged feeds the
 * movement check by storing the distance between consecutive place snapshots.
 */
package com.zalsavo.faar.service.location.filter;

import com.ralrelix.android.util.JobScheduler;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.zalsavo.faar.service.location.LocationCallback;
import com.zalsavo.faar.service.location.LocationSample;
import com.zalsavo.faar.service.location.PlaceObserver;
import com.zalsavo.faar.service.location.PlaceSnapshot;
import com.zalsavo.faar.service.location.distance.DistanceModel;
import com.zalsavo.faar.service.location.sensors.MotionSensor;
import com.zalsavo.faar.service.location.sensors.SensorRegistry;
import com.zalsavo.faar.service.location.sensors.impl.SensorCache;
import com.zalsavo.faar.service.location.sensors.impl.SensorTuning;
import com.zalsavo.faar.service.location.timing.TimingConfig;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DistanceFilter implements PlaceObserver, LocationCallback {
    private static final Logger log = LoggerFactory.getLogger(DistanceFilter.class.getName());

    private final SensorRegistry sensors;
    private final SensorCache sensorCache;
    private final SensorTuning tuning;
    private final DistanceModel distanceModel;
    private final MotionSensor motionSensor;

    private PlaceSnapshot currentPlace;
    /**
     * Starts at Float.MAX_VALUE, so until two snapshots have arrived the movement check depends
     * only on stillness.
     */
    private float lastDistance = Float.MAX_VALUE;
    private long lastCheckTime;
    private final JobScheduler clock;

    public DistanceFilter(SensorRegistry sensors, SensorCache sensorCache, SensorTuning tuning, DistanceModel distanceModel,
                          MotionSensor motionSensor, JobScheduler clock) {
        this.sensors = sensors;
        this.sensorCache = sensorCache;
        this.tuning = tuning;
        this.distanceModel = distanceModel;
        this.motionSensor = motionSensor;
        this.clock = clock;
    }

    @Override
    public final boolean filterLocations(TimingConfig config, List<LocationSample> locs) {
        if (Math.random() <= tuning.passThroughProbability) {
            // let a random share of checks pass through
            return true;
        }
        // Both bounds are strict, so a distance of exactly 20 or a stillness of exactly 30 falls
        // through to the sensor checks.
        if (lastDistance > 20 && motionSensor.getStillness(config) < 30) {
            return true;
        }

        boolean changed = sensorCache.update(sensors.getSamples());
        if (changed) {
            return true;
        }

        // passes once 8 minutes have passed since the last such pass or cache reset
        long lastBeaconTime = Math.max(lastCheckTime, sensorCache.lastResetTime);
        if (clock.currentTimeMillis() - lastBeaconTime > TimeUnit.MINUTES.toMillis(8)) {
            // Only this timed pass records lastCheckTime, so the earlier exits do not delay it.
            // Example: a reset at minute 0 and no timed pass since lets any check after minute 8
            // pass.
            lastCheckTime = clock.currentTimeMillis();
            return true;
        }
        return false;
    }

    @Override
    public final void onPlaceChanged(PlaceSnapshot snap) {
        if (snap == null) {
            return;
        }

        // The first snapshot only sets currentPlace, and distances are computed from the second
        // on. A null snapshot leaves both fields unchanged.
        if (currentPlace != null) {
            lastDistance = distanceModel.distanceBetween(currentPlace, snap);
        }
        currentPlace = snap;
    }

    @Override
    public final void onSessionStart(TimingConfig config) {
        // no-op
    }

    @Override
    public final void onSessionStop(TimingConfig config) {
        // no-op
    }
}
