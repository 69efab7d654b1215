/*
 * Turns the shared SDK configuration and request objects into web-view URLs and HTTP header maps.
 * getUrl(WebViewRequest) starts from the configured base URL, swaps in the request's path and
 * fragment, then merges default query params with the request's own. buildHeaders maps UserInfo
 * fields to X-EXP headers and adds SSO headers only when every SSO input is present. Both getUrl
 * methods return their input or the base URL when building throws.
 */
package com.zenritor.android.utils;

import android.net.Uri;
import android.util.Log;

import com.zenritor.android.ExperienceSDK;
import com.zenritor.android.model.ExpappConfig;
import com.zenritor.android.model.TicketSystem;
import com.zenritor.android.model.UserInfo;
import com.zenritor.android.requests.WebViewRequest;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ExpRequestUtil {

    private static final String TAG = "ExpappSDK";

    public static String getUrl(String url) {
        try {
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            // Any exception here, including a missing shared SDK or config, lands in the catch and
            // the url is returned unchanged.
            if (ExperienceSDK.sharedExperienceSDK().getExpappConfig().getCanEditAccount() == false) {
                uriBuilder.appendQueryParameter("hideAccountEditing", "true");
            }

            return uriBuilder.build().toString();
        } catch (Exception e) {
            Log.e(TAG, "Could not build URL using one passed in");
            return url;
        }
    }

    /**
     * generates a full url from the {@link WebViewRequest}
     */
    public static String getUrl(WebViewRequest request) {
        String baseUrl = ExperienceSDK.sharedExperienceSDK().getExpappConfig().getBaseUrl();

        // build url
        try {
            Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();

            // Replaces any path the base URL had, and the path and fragment are taken as already
            // encoded.
            uriBuilder.encodedPath(request.getPath());
            uriBuilder.encodedFragment(request.getFragment());

            // build the query params
            HashMap<String, String> map = new HashMap<>();
            map.putAll(getDefaultQueryParams());
            // Request params are merged second, so on a shared key the request wins, e.g. a
            // request "app"="false" overrides the default "true"; HashMap iteration leaves the
            // query parameter order unspecified.
            map.putAll(request.getQueryParams());

            for (Map.Entry<String, String> entry : map.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }

            return uriBuilder.build().toString();
        } catch (Exception e) {
            Log.e(TAG, "Could not build URL using one passed in");
            // The fallback is the bare base URL, without the request's path or any query params.
            return baseUrl;
        }
    }

    private static Map<String, String> getDefaultQueryParams() {
        // some default query params..
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("app", "true");
        queryParams.put("utm_medium", "app");

        // This method checks for a null SDK or config itself, and without them only "app" and
        // "utm_medium" are sent.
        if (ExperienceSDK.sharedExperienceSDK() != null && ExperienceSDK.sharedExperienceSDK().getExpappConfig() != null) {
            ExpappConfig config = ExperienceSDK.sharedExperienceSDK().getExpappConfig();
            queryParams.put("appId", config.getAppId());
            queryParams.put("utm_source", config.getAppSource());

            // we only want to add this when it's false
            if (!config.getCanEditAccount()) {
                queryParams.put("hideAccountEditing", "true");
            }
        }

        return queryParams;
    }

    /**
     * builds the request headers from the given userinfo
     */
    public static HashMap<String, String> buildHeaders(UserInfo userInfo) {
        HashMap<String, String> headers = new HashMap<>();
        if (userInfo != null) {
            setHeader(headers, "X-EXP-NAME", userInfo.getName());
            setHeader(headers, "X-EXP-EMAIL", userInfo.getEmail());
            setHeader(headers, "X-EXP-PHONENUM", userInfo.getPhone());
            setHeader(headers, "X-EXP-EXTERNAL-ORDER-ID", userInfo.getOrderId());
            setHeader(headers, "X-EXP-EXTERNAL-EVENT-ID", userInfo.getEventId());
            setHeader(headers, "X-EXP-EXTERNAL-FAN-ID", userInfo.getUserAccountId());
            // A ticket system of EMPTY is treated like null, so no header is added.
            if (userInfo.getTicketSystem() != null && userInfo.getTicketSystem() != TicketSystem.EMPTY) {
                setHeader(headers, "X-EXP-EXTERNAL-TICKET-SYSTEM", userInfo.getTicketSystem().name());
            }

            if (userInfo.getPaymentProcessor() != null) {
                setHeader(headers, "X-EXP-PAYMENT-PROCESSOR-ID", userInfo.getPaymentProcessor().getValue());
            }

            setHeader(headers, "X-EXP-PAYMENT-PROCESSOR-USER-ID", userInfo.getPaymentProcessorUserId());

            // if we pass all validations, we've probably setup sso correctly, so we should pass those fields in the requests
            if (areSsoFieldsValid(userInfo)) {
                // The same nonce is sent as a header and fed into the token, so the two SSO
                // headers only make sense together.
                String cnonce = ExpSecurityUtils.generateClientNonce();
                setHeader(headers, "X-EXP-CNONCE", cnonce);

                String ssoToken = ExpSecurityUtils.generateSsoToken(userInfo, cnonce);
                setHeader(headers, "X-EXP-SSO-TOKEN", ssoToken);
            }
        }

        // this is always set
        setHeader(headers, "expSdkVersion", ExperienceSDK.getSdkVersion());
        setHeader(headers, "osType", "Android");

        return headers;
    }

    /**
     * All four checks must pass: email, account id and nonce come from the user, while the signing
     * key is SDK-wide.
     */
    private static boolean areSsoFieldsValid(UserInfo userInfo) {
        return (ExpUtils.hasValue(userInfo.getEmail())
                && ExpUtils.hasValue(userInfo.getUserAccountId())
                && ExpUtils.hasValue(ExperienceSDK.getSsoSigningKey())
                && ExpUtils.hasValue(userInfo.getNonce()));
    }

    /**
     * if value isn't null, puts key value pair in the headers
     */
    private static void setHeader(Map<String, String> headers, String key, String value) {
        // Skipping nulls means a missing field leaves its header out rather than sending an empty
        // value.
        if (value != null) {
            headers.put(key, value);
        }
    }

    public static String getAppUrl(String deepLink) {
        String deepLinkAppUrl = "";

        try {
            URL url = new URL(deepLink);
            deepLinkAppUrl = url.getProtocol() + "://" + url.getHost();
            // URL.getPort returns -1 when no port is written, so the port is appended only when it
            // is explicit.
            if (url.getPort() > 0) {
                deepLinkAppUrl += ":" + url.getPort();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Malformed URL " + deepLink);
            // On a malformed link a fixed fallback origin is returned instead.
            deepLinkAppUrl = "https://m.vendor.example";
        }

        return deepLinkAppUrl;
    }
}
