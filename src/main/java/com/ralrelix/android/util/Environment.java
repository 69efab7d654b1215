package com.ralrelix.android.util;

/** The environment that the service provider hands to the SDK's components. */
public interface Environment {
}
