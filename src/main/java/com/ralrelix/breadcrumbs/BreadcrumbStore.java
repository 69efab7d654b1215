package com.ralrelix.breadcrumbs;

import android.content.SharedPreferences;

/** The breadcrumbs kept on the device until they are uploaded; without a readable store it keeps none. */
public final class BreadcrumbStore {
    BreadcrumbFixStore fixStore;

    public BreadcrumbStore(String fileStorePath, SharedPreferences sharedPreferences) {
        try {
            this.fixStore = new BreadcrumbFixStore(fileStorePath, sharedPreferences);
        } catch (Exception e) {
            this.fixStore = null;
        }
    }
}
