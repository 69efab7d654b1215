/*
 * Keeps one access token per backend in memory in a single process-wide instance. The get and set
 * methods share the instance lock, so a read never interleaves with an update.
 */
package com.dranotix.presencesdk.login;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

/** Keeps the access token of each sign-in backend. */
public class TokenManager {

    private static TokenManager sInstance;

    /**
     * The EnumMap holds at most one entry per backend, and a backend with no entry reads as null.
     */
    private final Map<TMLoginApi.BackendName, String> mAccessTokens = new EnumMap<>(TMLoginApi.BackendName.class);

    public static synchronized TokenManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TokenManager();
        }
        return sInstance;
    }

    public synchronized String getAccessToken(TMLoginApi.BackendName backendName) {
        return mAccessTokens.get(backendName);
    }

    /** Keeps the backend's token; null forgets it. */
    public synchronized void setAccessToken(TMLoginApi.BackendName backendName, String accessToken) {
        if (accessToken == null) {
            mAccessTokens.remove(backendName);
        } else {
            mAccessTokens.put(backendName, accessToken);
        }
    }
}
