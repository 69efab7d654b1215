/*
 * Android application class whose base-context hook only defers to the superclass.
 */
package com.talrodex;

import android.app.Application;
import android.content.Context;

public class SidearmApplication extends Application {
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

}
