package org.apache.cordova.engine;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.apache.cordova.CordovaBridge;

/**
 * Plays the start page's part, which under Robolectric runs no JS: it calls the bridge as cordova.js does
 * (gap_init, then gap: with service, action, callback id and JSON arguments, which ends in PluginManager.exec)
 * and answers what the page would receive.
 */
public final class PageBridge {
    private static int callbacks;

    private PageBridge() {
    }

    /** The Cordova web view that the activity shows, or null. */
    public static SystemWebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static SystemWebView find(View view) {
        if (view instanceof SystemWebView) {
            return (SystemWebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SystemWebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers the raw messages of the plugin's results ("LEN S01 id s..." each), or "" when none came. */
    public static String exec(Activity activity, String service, String action, String argsJson) {
        CordovaBridge bridge = ((SystemWebViewEngine) webView(activity).getCordovaWebView().getEngine()).bridge;
        String origin = "https://localhost/";
        int secret = Integer.parseInt(bridge.promptOnJsPrompt(origin, "", "gap_init:0"));
        String callbackId = service + (++callbacks);
        return bridge.promptOnJsPrompt(origin, argsJson,
                "gap:[" + secret + ",\"" + service + "\",\"" + action + "\",\"" + callbackId + "\"]");
    }

    /** The string payload of the first result when it succeeded ("LEN S01 id sPAYLOAD"), or null. */
    public static String stringResult(String messages) {
        String[] parts = messages.split(" ", 4);
        if (parts.length < 4 || !parts[1].startsWith("S") || !parts[3].startsWith("s")) {
            return null;
        }
        return parts[3].substring(1, Integer.parseInt(parts[0]) - parts[1].length() - parts[2].length() - 2);
    }
}
