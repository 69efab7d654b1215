/*
 * Stand-in for Firebase JobDispatcher's constraints (not served): what must hold before a job runs.
 */
package com.firebase.jobdispatcher;

public final class Constraint {
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {}
}
