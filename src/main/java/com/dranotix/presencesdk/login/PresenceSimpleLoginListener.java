/*
 * Abstract base whose callbacks all do nothing by default, so an app overrides only the sign-in
 * events it handles. Each callback names the backend the event concerns.
 */
package com.dranotix.presencesdk.login;

import androidx.annotation.Nullable;

/** Told the sign-in's events of the presence SDK; override those you need. */
public abstract class PresenceSimpleLoginListener {

    public void onLoginSuccessful(TMLoginApi.BackendName backendName, String tmAuthToken) {
    }

    public void onLoginCancelled(TMLoginApi.BackendName backendName) {
    }

    public void onMemberUpdated(TMLoginApi.BackendName backendName, @Nullable UserInfoManager.MemberInfo member) {
    }

    public void onLogoutFailed(TMLoginApi.BackendName backendName, String errMsg) {
    }

    public void onLogoutSuccessful(TMLoginApi.BackendName backendName) {
    }
}
