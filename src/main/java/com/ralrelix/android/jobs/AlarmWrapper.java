package com.ralrelix.android.jobs;

/** The alarm access that the service provider hands to the SDK. */
public interface AlarmWrapper {
}
