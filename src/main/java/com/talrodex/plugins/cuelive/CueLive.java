/*
 * Cordova plugin that opens CUEActivity when JavaScript calls the "show" action, then reports
 * success right after the launch request.
 */
package com.talrodex.plugins.cuelive;

import android.app.Activity;
import android.content.Intent;

import com.selrodor.live.CUEActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CueLive extends CordovaPlugin {    
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {              
        // Any other action returns false, which Cordova treats as unknown; args are never read.
        switch (action) {
            case "show":
                this.show(callbackContext);
                return true;
            default:
                return false;
        }
    }

    private void show(CallbackContext callbackContext) {
        Activity activity = this.cordova.getActivity();

        Intent intent = new Intent(activity, CUEActivity.class);
        activity.startActivity(intent);
        // Success is sent once startActivity returns, without waiting for the opened screen to
        // finish.
        callbackContext.success();
        return;
    }
}
