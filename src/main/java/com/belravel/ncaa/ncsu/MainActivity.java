/*
 * Saves the URI this activity was launched with, minus its scheme, under the key "deeplink" in a
 * private preferences file named "deeplink", and refreshes it on every resume. The value is
 * written before the Cordova launch URL loads, so it is there for the web app to read.
 */
package com.belravel.ncaa.ncsu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    private static final String TAG = "MainActivityTag";

    private static String deeplink = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDeeplinkFromIntent(getIntent());

        Bundle extras = getIntent().getExtras();
        // The launch still goes on when the "cdvStartInBackground" extra is true. The task is just
        // sent behind other apps while launchUrl loads.
        if(extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

        loadUrl(launchUrl);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Each resume writes the intent's URI again, overwriting any earlier saved value.
        setDeeplinkFromIntent(getIntent());
    }

    private void setDeeplinkFromIntent(Intent intent){
        if(intent != null && intent.getData() != null) {
            String deeplink_uri = intent.getData().toString();
            Log.d(TAG, "Setting deeplink to: " + intent.getData().toString());
            SharedPreferences.Editor editor = getDeeplinkPrefsEditor();

            // Strip the scheme, keeping everything after the first "://"
            if(deeplink_uri.contains("://")){
                deeplink_uri = deeplink_uri.split("://", 2)[1];
            }

            editor.putString("deeplink", deeplink_uri );
            editor.commit();
        }
    }

    private SharedPreferences.Editor getDeeplinkPrefsEditor(){
        return getApplicationContext().getSharedPreferences("deeplink", MODE_PRIVATE).edit();
    }
}
