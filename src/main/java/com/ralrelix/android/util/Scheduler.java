package com.ralrelix.android.util;

/** The scheduler that the service provider hands to the SDK's components. */
public interface Scheduler {
}
