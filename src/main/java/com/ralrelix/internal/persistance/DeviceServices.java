package com.ralrelix.internal.persistance;

import android.content.SharedPreferences;

import java.util.UUID;

/** The device's identity towards the SDK's server and its debugging switch, kept in shared preferences. */
public final class DeviceServices {
    public static final String APPLICATION_INSTANCE = "applicationInstanceIdentifier";
    public static final String LOGGING_ENABLED = "loggingEnabled";

    private final SharedPreferences preferences;

    public DeviceServices(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** This installation of the app, with an identifier made once and kept. */
    public ApplicationInstance getApplicationInstance() {
        String id = preferences.getString(APPLICATION_INSTANCE, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(APPLICATION_INSTANCE, id).apply();
        }
        return new ApplicationInstance(id);
    }

    public boolean isLoggingEnabled() {
        return preferences.getBoolean(LOGGING_ENABLED, false);
    }

    public static final class ApplicationInstance {
        private final String id;

        ApplicationInstance(String id) {
            this.id = id;
        }

        public String getApplicationInstanceIdentifier() {
            return id;
        }
    }
}
