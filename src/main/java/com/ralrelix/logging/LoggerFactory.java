package com.ralrelix.logging;

/** Hands out the SDK's loggers by name. */
public final class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }
}
