/*
 * Keeps one SDK object for the whole process. It validates the app's configuration, stores it in
 * the shared ConfigManager and reports the outcome to the registered listeners. On start it puts a
 * view with the team name into the app's container, then signs in to the backend that the
 * configuration chooses. The login listener given to start is kept, so logOut reports to that same
 * listener.
 */
package com.dranotix.presencesdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranotix.presencesdk.login.ConfigManager;
import com.dranotix.presencesdk.login.PresenceSdkConfigListener;
import com.dranotix.presencesdk.login.PresenceSimpleLoginListener;
import com.dranotix.presencesdk.login.TicketSignIn;

import java.util.ArrayList;
import java.util.List;

/** The presence SDK: configured by the app, it shows itself in the app's container and signs the member in. */
public class PresenceSDK {

    private static PresenceSDK sInstance;

    private final Context mContext;
    private final ConfigManager mConfigManager;
    private final List<PresenceSdkConfigListener> mConfigListeners = new ArrayList<>();
    private PresenceSimpleLoginListener mLoginListener;

    private PresenceSDK(Context context) {
        mContext = context;
        mConfigManager = ConfigManager.getInstance(context);
    }

    /**
     * Synchronized so two threads making the first call cannot build two instances. Later calls
     * ignore their context, and the application context is kept instead of the caller's, so an
     * activity passed here is not retained.
     */
    public static synchronized PresenceSDK getPresenceSDK(Context context) {
        if (sInstance == null) {
            sInstance = new PresenceSDK(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Adding the same listener twice has no effect, so each listener is told once per setConfig.
     */
    public void registerConfigListener(PresenceSdkConfigListener listener) {
        if (!mConfigListeners.contains(listener)) {
            mConfigListeners.add(listener);
        }
    }

    public void unregisterConfigListener(PresenceSdkConfigListener listener) {
        mConfigListeners.remove(listener);
    }

    /** Keeps the configuration and tells the registered listeners whether it holds a consumer key and a team. */
    public void setConfig(String consumerKey, String teamName, boolean useAccountManager) {
        // The consumer key is checked first, so with both values empty the listeners get only the
        // consumer key message. On any error the ConfigManager is left unchanged and an earlier
        // configuration stays in force.
        String error = null;
        if (TextUtils.isEmpty(consumerKey)) {
            error = "Consumer key is missing";
        } else if (TextUtils.isEmpty(teamName)) {
            error = "Team name is missing";
        } else {
            mConfigManager.setConfig(consumerKey, teamName, useAccountManager);
        }
        // a listener may unregister itself when told
        for (PresenceSdkConfigListener listener : new ArrayList<>(mConfigListeners)) {
            if (error == null) {
                listener.onPresenceSdkConfigSuccessful();
            } else {
                listener.onPresenceSdkConfigFailed(error);
            }
        }
    }

    public void setBrandingColor(int color) {
        mConfigManager.setBrandingColor(color);
    }

    /** Shows the SDK in the activity's container and signs in to the configured backend. */
    public void start(Activity activity, int containerId, PresenceSimpleLoginListener loginListener) {
        // Kept for logOut, which reports to the listener of the latest start; before any start it
        // passes null.
        mLoginListener = loginListener;
        TextView view = new TextView(activity);
        view.setText(mConfigManager.getTeamName());
        ViewGroup container = activity.findViewById(containerId);
        // Clearing first means a second start replaces the earlier view instead of adding another
        // beside it.
        container.removeAllViews();
        container.addView(view);
        // The backend is read at this moment, so a setConfig after start does not change this
        // sign-in.
        TicketSignIn.signIn(mContext, mConfigManager.getBackendName(), loginListener);
    }

    public void logOut() {
        TicketSignIn.signOut(mContext, mLoginListener);
    }
}
