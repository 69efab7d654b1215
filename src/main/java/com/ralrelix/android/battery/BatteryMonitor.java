package com.ralrelix.android.battery;

/** The battery monitor that the service provider hands to the SDK. */
public interface BatteryMonitor {
}
