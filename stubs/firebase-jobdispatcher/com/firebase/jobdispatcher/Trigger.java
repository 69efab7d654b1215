/*
 * Stand-in for Firebase JobDispatcher's triggers (not served): the window, in seconds from now, a job runs in.
 */
package com.firebase.jobdispatcher;

import androidx.annotation.NonNull;

public final class Trigger {
    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    @NonNull
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd);
    }
}
