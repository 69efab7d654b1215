package com.ralrelix.internal;

import com.ralrelix.android.util.Environment;
import com.ralrelix.android.util.Scheduler;

/** Keeps the SDK's sessions in their store. */
public final class SessionManager {
    public final Scheduler scheduler;
    public final Environment environment;
    public final Object sessionStore;

    public SessionManager(Scheduler scheduler, Environment environment, Object sessionStore) {
        this.scheduler = scheduler;
        this.environment = environment;
        this.sessionStore = sessionStore;
    }
}
