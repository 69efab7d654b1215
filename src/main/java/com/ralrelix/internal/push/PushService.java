package com.ralrelix.internal.push;

import com.ralrelix.android.util.Environment;
import com.ralrelix.android.util.Scheduler;

/** The SDK's push messaging, with its settings and listener. */
public final class PushService {
    public final Scheduler scheduler;
    public final Environment environment;
    public final Object pushSettings;
    public final Object config;
    public final Object pushListener;

    public PushService(Scheduler scheduler, Environment environment, Object pushSettings, Object config, Object pushListener) {
        this.scheduler = scheduler;
        this.environment = environment;
        this.pushSettings = pushSettings;
        this.config = config;
        this.pushListener = pushListener;
    }
}
