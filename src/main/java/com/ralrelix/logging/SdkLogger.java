package com.ralrelix.logging;

/** The SDK's logger for messages shown to the integrating app, named by the class. */
public final class SdkLogger {
    public final String name;

    SdkLogger(String name) {
        this.name = name;
    }
}
