/*
 * Sets the hosting activity's window brightness to full, or back to the system's setting, by
 * rewriting the window's layout attributes on the UI thread.
 */
package com.zenritor.android.modules;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/** Raises the screen's brightness to full (for scanning a ticket's barcode) and back to the system's. */
public class BrightnessModule {

    private final Context context;

    public BrightnessModule(Context context) {
        this.context = context;
    }

    public void maxBrightness() {
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
    }

    public void resetBrightness() {
        // BRIGHTNESS_OVERRIDE_NONE drops the override, so the user's system brightness applies
        // again.
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private void setBrightness(final float brightness) {
        // The context given to the constructor must be an Activity, or this cast throws
        // ClassCastException.
        final Activity activity = (Activity) context;
        // runOnUiThread lets callers on any thread use this; called on the UI thread, it runs at
        // once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.screenBrightness = brightness;
                activity.getWindow().setAttributes(params);
            }
        });
    }
}
