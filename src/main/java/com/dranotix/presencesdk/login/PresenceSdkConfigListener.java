package com.dranotix.presencesdk.login;

/** Told the outcome of {@code PresenceSDK.setConfig}. */
public interface PresenceSdkConfigListener {

    void onPresenceSdkConfigSuccessful();

    void onPresenceSdkConfigFailed(String message);
}
