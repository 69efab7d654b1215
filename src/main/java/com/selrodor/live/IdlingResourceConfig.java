package com.selrodor.live;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tests set {@link #enabled} before the activity starts to have it track data loading.
 */
public final class IdlingResourceConfig {
    public static final AtomicBoolean enabled = new AtomicBoolean(false);
}
