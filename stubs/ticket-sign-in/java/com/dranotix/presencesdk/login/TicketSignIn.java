package com.dranotix.presencesdk.login;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the ticketing sign-in service (a sign-in service, not rebuilt here): it signs in at once with a new
 * token, which it hands to the TokenManager, and reports through the listener; signing out forgets the tokens.
 */
public final class TicketSignIn {

    private TicketSignIn() {
    }

    public static void signIn(Context context, TMLoginApi.BackendName backendName, PresenceSimpleLoginListener listener) {
        String token = UUID.randomUUID().toString();
        TokenManager.getInstance(context).setAccessToken(backendName, token);
        if (listener != null) {
            listener.onLoginSuccessful(backendName, token);
        }
    }

    public static void signOut(Context context, PresenceSimpleLoginListener listener) {
        TokenManager tokenManager = TokenManager.getInstance(context);
        for (TMLoginApi.BackendName backendName : TMLoginApi.BackendName.values()) {
            if (tokenManager.getAccessToken(backendName) != null) {
                tokenManager.setAccessToken(backendName, null);
                if (listener != null) {
                    listener.onLogoutSuccessful(backendName);
                }
            }
        }
    }
}
