package com.ralrelix.logging;

import android.util.Log;

/** Logs events of one kind (such as "PLACE") to Android's log, tagged by that kind. */
public final class EventLogger {
    private final String tag;

    EventLogger(String tag) {
        this.tag = tag;
    }

    public void log(String message) {
        Log.i(tag, message);
    }
}
