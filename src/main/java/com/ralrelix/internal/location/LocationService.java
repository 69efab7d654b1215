package com.ralrelix.internal.location;

import com.ralrelix.android.util.Environment;
import com.ralrelix.android.util.Scheduler;
import com.ralrelix.internal.push.PushService;
import com.ralrelix.internal.rest.context.ContextClient;

/** The SDK's location service for one device, with its settings, server access, push service and places. */
public final class LocationService {
    public final Object config;
    public final Object deviceInfo;
    public final Scheduler scheduler;
    public final Environment environment;
    public final String deviceId;
    public final Object locationSettings;
    public final ContextClient restContext;
    public final PushService pushService;
    public final Object placeStore;

    public LocationService(Object config, Object deviceInfo, Scheduler scheduler, Environment environment, String deviceId,
            Object locationSettings, ContextClient restContext, PushService pushService, Object placeStore) {
        this.config = config;
        this.deviceInfo = deviceInfo;
        this.scheduler = scheduler;
        this.environment = environment;
        this.deviceId = deviceId;
        this.locationSettings = locationSettings;
        this.restContext = restContext;
        this.pushService = pushService;
        this.placeStore = placeStore;
    }
}
