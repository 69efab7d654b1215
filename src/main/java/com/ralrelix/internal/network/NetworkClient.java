package com.ralrelix.internal.network;

import com.ralrelix.android.util.Environment;
import com.ralrelix.android.util.Scheduler;

/** The SDK's network access, with its settings and the device's info. */
public final class NetworkClient {
    public final Scheduler scheduler;
    public final Environment environment;
    public final Object networkSettings;
    public final Object deviceInfo;

    public NetworkClient(Scheduler scheduler, Environment environment, Object networkSettings, Object deviceInfo) {
        this.scheduler = scheduler;
        this.environment = environment;
        this.networkSettings = networkSettings;
        this.deviceInfo = deviceInfo;
    }
}
