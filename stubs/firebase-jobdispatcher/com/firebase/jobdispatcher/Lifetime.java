/*
 * Stand-in for Firebase JobDispatcher's lifetimes (not served): whether a job outlives a reboot.
 */
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int UNTIL_NEXT_BOOT = 1;
    public static final int FOREVER = 2;

    private Lifetime() {}
}
