package com.ralrelix.logging;

/** Hands out event loggers by the kind of event. */
public final class EventLoggerFactory {
    private EventLoggerFactory() {
    }

    public static EventLogger getLogger(String kind) {
        return new EventLogger(kind);
    }
}
