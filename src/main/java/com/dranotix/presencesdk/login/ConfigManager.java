/*
 * Holds the SDK's configuration in memory in one process-wide instance. PresenceSDK writes the
 * values and reads the team name and the backend at start.
 */
package com.dranotix.presencesdk.login;

import android.content.Context;

/** Keeps the presence SDK's configuration. */
public class ConfigManager {

    private static ConfigManager sInstance;

    private String mConsumerKey;
    private String mTeamName;
    private boolean mUseAccountManager;
    private int mBrandingColor;

    public static synchronized ConfigManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    /**
     * Overwrites all three values together; the branding color is set separately and survives this
     * call.
     */
    public void setConfig(String consumerKey, String teamName, boolean useAccountManager) {
        mConsumerKey = consumerKey;
        mTeamName = teamName;
        mUseAccountManager = useAccountManager;
    }

    public String getTeamName() {
        return mTeamName;
    }

    /** The backend to sign in to: the team's account manager (Archtics) or the host. */
    public TMLoginApi.BackendName getBackendName() {
        // Until setConfig has run, mUseAccountManager is false, so HOST is chosen.
        return mUseAccountManager ? TMLoginApi.BackendName.ARCHTICS : TMLoginApi.BackendName.HOST;
    }

    public void setBrandingColor(int brandingColor) {
        mBrandingColor = brandingColor;
    }
}
