package com.dranotix.presencesdk.localization;

import android.content.Context;

/** Builds the localized strings that replace the presence SDK's own. */
public class LocalizationFacade {

    public LocalizationFacade(Context context) {
    }

    /** The app supplies no localization: the map is empty and the SDK's own strings stand. */
    public LocalizationMap buildLocalization() {
        return new LocalizationMap();
    }
}
