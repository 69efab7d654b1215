package com.ralrelix.internal.rest.context;

import android.content.SharedPreferences;

/** The URLs of the SDK server's endpoints, under the server URL that the setting {@link #SERVER_URL} names. */
public final class ServerUrls {
    public static final String SERVER_URL = "serverUrl";

    private final SharedPreferences preferences;

    public ServerUrls(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String urlFor(RestEndpoints endpoint) {
        return preferences.getString(SERVER_URL, "") + "/" + endpoint.path;
    }
}
