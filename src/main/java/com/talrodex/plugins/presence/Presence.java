/*
 * Cordova plugin whose "launchTM" action opens PresenceSdkHostActivity, passing its five string
 * arguments as intent extras "arg0" to "arg4". The host activity reads them back as consumer key,
 * team name, menu label, colour hex and account-manager flag.
 */
package com.talrodex.plugins.presence;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

 public class Presence extends CordovaPlugin {

    private static final String TAG = "TmTestApp";

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if ("launchTM".equals(action)) {
            Context context = this.cordova.getActivity().getApplicationContext();
            Intent launchIntent = new Intent(context, PresenceSdkHostActivity.class);

            // args.getString throws JSONException when fewer than five arguments are given, so
            // nothing is launched in that case.
            launchIntent.putExtra("arg0", args.getString(0));
            launchIntent.putExtra("arg1", args.getString(1));
            launchIntent.putExtra("arg2", args.getString(2));
            launchIntent.putExtra("arg3", args.getString(3));
            launchIntent.putExtra("arg4", args.getString(4));
            
            Log.d("???",args.getString(4));
            this.cordova.getActivity().startActivity(launchIntent);
            callbackContext.success();
            return true;
        }
        else {
            // Other actions return false so Cordova reports them as unknown.
            return false;
        }

    }
}
