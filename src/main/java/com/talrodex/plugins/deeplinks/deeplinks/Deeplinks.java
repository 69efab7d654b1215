/*
 * Cordova plugin that keeps one pending deeplink in a private "deeplink" SharedPreferences file
 * and hands it to JavaScript once. Native code stores a link through setDeeplink or storeDeeplink,
 * which drops any scheme prefix. The "getDeeplink" action then reads the value, wipes the file and
 * returns it, so a second call gets an empty string.
 */
package com.talrodex.plugins.deeplinks.deeplinks;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class Deeplinks extends CordovaPlugin {
    private final static String TAG = "Deeplinks";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "getDeeplink":
                this.getDeeplink(callbackContext);
                return true;
            default:
                return false;
        }
    }

    /**
     * Reads before clearing; reversing the order would always return the empty default.
     */
    private void getDeeplink(CallbackContext callbackContext){
        String deeplink = this.fetchDeeplink();
        this.clearDeeplink();
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, deeplink));
    }

   /**
     * Sets the deeplink to share preferences.
     * @param deeplink The Deeplink to be activated.
     */
    public void setDeeplink(String deeplink){
        Deeplinks.storeDeeplink(deeplink, this);
        return;
    }

    public static void storeDeeplink(String deeplink, Deeplinks self){
        SharedPreferences.Editor deeplinkPrefsEditor = Deeplinks.getDeeplinkPrefsEditor(self);
        if(deeplink.contains("://")){
            deeplink = deeplink.split("://", 2)[1]; // sidearm://??? -> ???
        }

        deeplinkPrefsEditor.putString("deeplink", deeplink);
        // commit writes synchronously, so the value is on disk before this returns.
        deeplinkPrefsEditor.commit();
    }

    /**
     * Clear the share preferences.
     */
    private void clearDeeplink(){
        SharedPreferences.Editor deeplinkPrefsEditor = Deeplinks.getDeeplinkPrefsEditor(this);
        deeplinkPrefsEditor.clear();
        deeplinkPrefsEditor.commit();
        return;
    }

    private static SharedPreferences.Editor getDeeplinkPrefsEditor(Deeplinks self){
        return self.cordova.getActivity().getApplicationContext().getSharedPreferences("deeplink", Context.MODE_PRIVATE).edit();
    }

    private String fetchDeeplink(){
        // Returns "" when nothing is stored.
        return this.cordova.getActivity().getApplicationContext().getSharedPreferences("deeplink", Context.MODE_PRIVATE).getString("deeplink", "");
    }
    
}
