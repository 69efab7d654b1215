/*
 * Passes the answer string that Volley delivers for a request straight to the wrapped listener's
 * onResponse, unchanged; failures go through the separate error listener.
 */
package com.dranotix.presencesdk.network;

import com.android.volley.Response;

/** Hands a request's answer on to its {@link TmxNetworkRequestListener}. */
public class TmxNetworkResponseListener implements Response.Listener<String> {

    private final TmxNetworkRequestListener mListener;

    public TmxNetworkResponseListener(TmxNetworkRequestListener listener) {
        mListener = listener;
    }

    @Override
    public void onResponse(String response) {
        mListener.onResponse(response);
    }
}
