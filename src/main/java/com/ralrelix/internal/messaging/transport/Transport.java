package com.ralrelix.internal.messaging.transport;

import com.ralrelix.android.util.Environment;
import com.ralrelix.android.util.Scheduler;

/** Carries the SDK's messages through the transports of its registry. */
public final class Transport {
    public final Scheduler scheduler;
    public final Environment environment;
    public final TransportRegistry registry;

    public Transport(Scheduler scheduler, Environment environment, TransportRegistry registry) {
        this.scheduler = scheduler;
        this.environment = environment;
        this.registry = registry;
    }
}
