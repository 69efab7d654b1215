/*
 * Small static helpers for URL strings: appending an id as a path segment, checking whether a host
 * ends in a given domain, reducing a deep link to its origin, and percent-decoding.
 */
package com.zenritor.android.utils;

import android.net.Uri;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class ExpUrlUtils {

    private static final String TAG = "ExpappSDK";

    public static String addIdentifier(String url, String id) {
        // A null or empty id leaves the url unchanged, e.g. ("/events", "7") gives "/events/7".
        if (id != null && !id.isEmpty()) {
            url = url + "/" + id;
        }
        return url;
    }

    public static boolean isExpUrl(String url) {
        Uri uri = Uri.parse(url);
        return isExpUri(uri);
    }

    public static boolean isExpUri(Uri uri) {
        String host = uri.getHost();
        // The leading dot means only subdomains match, not the bare domain; a relative url has a
        // null host and gives false.
        return host != null && host.endsWith(".vendor.example");
    }

    public static String getAppUrl(String deepLink) {
        String deepLinkAppUrl = "";
        URL url = null;
        try {
            url = new URL(deepLink);
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error parsing deeplink URL: " + deepLink);
            deepLinkAppUrl = "https://example.com";
        }
        // The empty string marks a successful parse. Unlike ExpRequestUtil.getAppUrl, any port is
        // dropped here.
        if (deepLinkAppUrl.length() == 0) {
            deepLinkAppUrl = url.getProtocol() + "://" + url.getHost();
        }

        return deepLinkAppUrl;
    }

    public static String decodeUrl(String url) {
        String decoded = url;
        try {
            // Decoding only when a '%' is present keeps '+' from becoming a space in other
            // strings; a malformed escape falls to the catch and the original url is kept.
            if (url.contains("%")) {
                decoded = URLDecoder.decode(url, "UTF-8");
            }
        } catch (Exception e) {
            // use the not decoded
        }
        return decoded;
    }
}
