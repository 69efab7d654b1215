package com.ralrelix.internal;

import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.android.jobs.AlarmWrapper;
import com.ralrelix.android.util.Environment;
import com.ralrelix.android.util.Scheduler;
import com.ralrelix.internal.messaging.transport.TransportRegistry;

/** The parts that the SDK's services are built from, as the host hands them in. */
public final class ServiceProvider {
    public TransportRegistry transportRegistry;
    public BatteryMonitor batteryMonitor;
    public AlarmWrapper alarmWrapper;
    public Scheduler scheduler;
    public Environment environment;
    public Object networkSettings;
    public Object deviceInfo;
    public Object pushSettings;
    public Object config;
    public Object pushListener;
    public Object locationSettings;
    public Object placeStore;
    public Object timeZoneStore;
    public Object sessionStore;
    public Object beaconStore;
    public Object beaconListener;
}
