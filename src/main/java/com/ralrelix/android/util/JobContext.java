package com.ralrelix.android.util;

import android.content.Context;

/** What the SDK's jobs run in: the application's context. */
public final class JobContext {
    public final Context context;

    public JobContext(Context context) {
        this.context = context;
    }
}
