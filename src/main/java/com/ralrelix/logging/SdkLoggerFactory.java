package com.ralrelix.logging;

/** Hands out the SDK loggers by name. */
public final class SdkLoggerFactory {
    private SdkLoggerFactory() {
    }

    public static SdkLogger getLogger(String name) {
        return new SdkLogger(name);
    }
}
