/*
 * Hosts the PresenceSDK screen launched by the Presence plugin. onCreate reads five string extras,
 * styles the action bar with the given colour, then configures the SDK singleton with this
 * activity as config listener. Only a successful configuration starts the SDK inside the
 * presenceSDK container, with a login listener that just logs events. Configuration failure
 * unregisters the listener and leaves the layout empty. Back, the up arrow and the sign-out menu
 * item each close the activity, with sign-out logging the user out of the SDK first.
 */
package com.talrodex.plugins.presence;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.belravel.ncaa.ncsu.R;
import com.dranotix.presencesdk.PresenceSDK;
import com.dranotix.presencesdk.login.PresenceSdkConfigListener;
import com.dranotix.presencesdk.login.PresenceSimpleLoginListener;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.login.UserInfoManager;

public class PresenceSdkHostActivity extends AppCompatActivity implements PresenceSdkConfigListener {

    private Boolean accountManager;
    private String consumerKey;
    private String menuItemLabel;
    private String primaryColor;
    private String teamName;

    private String TAG ="PRESENCE SDK";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        consumerKey = getIntent().getStringExtra("arg0");
        teamName = getIntent().getStringExtra("arg1");
        menuItemLabel = getIntent().getStringExtra("arg2");
        primaryColor = getIntent().getStringExtra("arg3");
        String accountManagerArg = getIntent().getStringExtra("arg4");
        // Only the exact lowercase string "true" enables the account manager; "True" or "1" give
        // false.
        accountManager = accountManagerArg.equals("true");

        this.setTitle(menuItemLabel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        // primaryColor is hex without the leading hash, e.g. "CC0000" parses as "#CC0000";
        // parseColor throws IllegalArgumentException for text it cannot parse.
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.parseColor("#" + primaryColor));
        actionBar.setBackgroundDrawable(colorDrawable);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psdk_host);

        Log.i(TAG, consumerKey + ", " + teamName + ", " + primaryColor + ", " + accountManager.toString());

        // Runs after setContentView, so the presenceSDK container exists by the time a config
        // success starts the SDK.
        configurePresenceSDK();

    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity without calling super, so the default back handling is
        // skipped.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tm_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sign-out logs out through the SDK and then closes the screen; other items return false
        // for default handling.
        if (id == R.id.action_signout) {
            Log.i(TAG, "Log out");
            PresenceSDK.getPresenceSDK(getApplicationContext()).logOut();
            finish();
            return true;
        }

        return false;
    }


    private void configurePresenceSDK() {
        // The listener is registered before setConfig so the success or failure callback reaches
        // this activity.
        PresenceSDK.getPresenceSDK(getApplicationContext()).registerConfigListener(this);
        PresenceSDK.getPresenceSDK(getApplicationContext()).setConfig(consumerKey,
                                                                      teamName,
                                                                      accountManager);
        // Branding uses the same hash-prefixed hex value as the action bar.
        PresenceSDK.getPresenceSDK(getApplicationContext()).setBrandingColor(Color.parseColor("#" + primaryColor));


    }

    @Override
    public void onPresenceSdkConfigSuccessful() {
        // Unregisters first so the listener is not kept after its single result, then starts the
        // SDK in R.id.presenceSDK with the login listener.
        PresenceSDK.getPresenceSDK(getApplicationContext()).unregisterConfigListener(this);
        PresenceSDK.getPresenceSDK(getApplicationContext()).start(this, R.id.presenceSDK, mSimpleLoginListener);
    }

    @Override
    public void onPresenceSdkConfigFailed(String message) {
        // Only unregisters; the SDK is never started and the screen stays empty until closed.
        PresenceSDK.getPresenceSDK(getApplicationContext()).unregisterConfigListener(this);
    }


    /**
     * Created with the activity, so it exists before any config callback; each override calls
     * super, then only logs.
     */
    private final PresenceSimpleLoginListener mSimpleLoginListener = new PresenceSimpleLoginListener() {
        @Override
        public void onLoginSuccessful(TMLoginApi.BackendName backendName, String tmAuthToken) {
            super.onLoginSuccessful(backendName, tmAuthToken);
            Log.d(TAG, "onLoginSuccessful() called with: backendName = [" + backendName + "]");
        }

        @Override
        public void onLoginCancelled(TMLoginApi.BackendName backendName) {
            super.onLoginCancelled(backendName);
            Log.d(TAG, "onLoginCancelled() called with: backendName = [" + backendName + "]");
        }

        @Override
        public void onMemberUpdated(TMLoginApi.BackendName backendName, @Nullable UserInfoManager.MemberInfo member) {
            super.onMemberUpdated(backendName, member);
            Log.d(TAG, "onMemberUpdated() called with: backendName = [" + backendName + "], member = [" + member + "]");
        }

        @Override
        public void onLogoutFailed(TMLoginApi.BackendName backendName, String errMsg) {
            super.onLogoutFailed(backendName, errMsg);
            Log.d(TAG, "onLogoutFailed() called with: backendName = [" + backendName + "], errorMessage = [" + errMsg + "]");
        }

        @Override
        public void onLogoutSuccessful(TMLoginApi.BackendName backendName) {
            super.onLogoutSuccessful(backendName);
            Log.d(TAG, "onLogoutSuccessful() called with: backendName = [" + backendName + "]");
        }
    };

}
