package com.dranotix.mobile.resalesdk;

import android.app.Activity;

/**
 * Stand-in for the separate resale SDK (not to be had here): it keeps the access token and the order (and posting)
 * that resale is opened for, and shows no resale pages.
 */
public final class ResaleSdk {

    public static String accessToken;
    public static String orderId;
    public static String postingId;

    private ResaleSdk() {
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public static void startResaleWebviewWithOrder(Activity activity, String encodedOrderId, ResaleSdkNavigationListener listener) {
        open(encodedOrderId, null);
    }

    public static void editPostingWithResaleWebView(Activity activity, String encodedOrderId, String posting, ResaleSdkNavigationListener listener) {
        open(encodedOrderId, posting);
    }

    private static void open(String encodedOrderId, String posting) {
        orderId = encodedOrderId;
        postingId = posting;
    }
}
