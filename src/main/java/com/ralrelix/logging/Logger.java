package com.ralrelix.logging;

/** The SDK's logger of one class, named by that class. */
public final class Logger {
    public final String name;

    Logger(String name) {
        this.name = name;
    }
}
