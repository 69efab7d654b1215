package com.ralrelix.internal.beacon;

import com.ralrelix.android.util.Environment;
import com.ralrelix.android.util.Scheduler;

/** Keeps the beacons the SDK knows and tells its listener of them. */
public final class BeaconManager {
    public final Scheduler scheduler;
    public final Environment environment;
    public final Object beaconStore;
    public final Object beaconListener;
    public final Object deviceInfo;
    public final Object config;

    public BeaconManager(Scheduler scheduler, Environment environment, Object beaconStore, Object beaconListener,
            Object deviceInfo, Object config) {
        this.scheduler = scheduler;
        this.environment = environment;
        this.beaconStore = beaconStore;
        this.beaconListener = beaconListener;
        this.deviceInfo = deviceInfo;
        this.config = config;
    }
}
