package com.ralrelix.internal.persistance;

import android.content.SharedPreferences;

/** The SDK's settings, as its server configured them, kept in shared preferences. */
public final class PersistentStore {
    public static final String BREADCRUMBS_ENABLED = "breadcrumbsEnabled";
    public static final String BREADCRUMBS_UPLOAD_INTERVAL = "breadcrumbsUploadIntervalInMillis";
    public static final String CLIENT_STATE_UPLOAD_INTERVAL = "clientStateUploadIntervalInMillis";
    public static final String BLUETOOTH_PREFERENCE = "bluetoothPreference";

    private final SharedPreferences preferences;

    public PersistentStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The configured interval, but never less than the minimal one. */
    public static long resolveInterval(long interval, long minimalInterval) {
        return Math.max(interval, minimalInterval);
    }

    public boolean isBreadcrumbsEnabled() {
        return preferences.getBoolean(BREADCRUMBS_ENABLED, false);
    }

    public BreadcrumbsConfiguration getBreadcrumbsConfiguration() {
        return new BreadcrumbsConfiguration();
    }

    public Configuration getConfiguration() {
        return new Configuration();
    }

    /** Whether the user allowed Bluetooth, or null where they were not asked. */
    public Boolean getBluetoothPreference() {
        return preferences.contains(BLUETOOTH_PREFERENCE) ? preferences.getBoolean(BLUETOOTH_PREFERENCE, true) : null;
    }

    public final class BreadcrumbsConfiguration {
        public long getBreadcrumbsUploadIntervalInMillis() {
            return preferences.getLong(BREADCRUMBS_UPLOAD_INTERVAL, 0);
        }
    }

    public final class Configuration {
        public long getClientStateUploadIntervalInMillis() {
            return preferences.getLong(CLIENT_STATE_UPLOAD_INTERVAL, 0);
        }
    }
}
