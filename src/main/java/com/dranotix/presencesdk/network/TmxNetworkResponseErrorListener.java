package com.dranotix.presencesdk.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/** Hands a request's failure, with the status and payload of the answer when one came, to its listener. */
public class TmxNetworkResponseErrorListener implements Response.ErrorListener {

    private final TmxNetworkRequestListener mListener;

    public TmxNetworkResponseErrorListener(TmxNetworkRequestListener listener) {
        mListener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            mListener.onError(0, null);
        } else {
            mListener.onError(response.statusCode, response.data == null ? null : new String(response.data));
        }
    }
}
