package com.selrodor.engine;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/*
 * The app's user as the engine knows it: bound to the application context at each setup.
 */
class UserData {
    @Nullable
    private static Context sContext = null;

    static void init(@NonNull Context context) {
        sContext = context.getApplicationContext();
    }
}
