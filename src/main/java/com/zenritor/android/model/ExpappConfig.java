package com.zenritor.android.model;

/** The app's Experience settings: the base URL of the Experience site and API, and how the app is named to it. */
public class ExpappConfig {

    private final String baseUrl;
    private final String appId;
    private final String appSource;
    private final boolean canEditAccount;
    private final String ssoSigningKey;

    public ExpappConfig(String baseUrl, String appId, String appSource, boolean canEditAccount, String ssoSigningKey) {
        this.baseUrl = baseUrl;
        this.appId = appId;
        this.appSource = appSource;
        this.canEditAccount = canEditAccount;
        this.ssoSigningKey = ssoSigningKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSource() {
        return appSource;
    }

    public boolean getCanEditAccount() {
        return canEditAccount;
    }

    public String getSsoSigningKey() {
        return ssoSigningKey;
    }
}
