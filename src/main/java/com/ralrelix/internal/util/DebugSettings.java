package com.ralrelix.internal.util;

/** Whether the SDK's debugging output is on. */
public final class DebugSettings {
    public boolean enabled;
}
