package com.dranotix.presencesdk.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** A request to the ticketing API whose answer is a string; subclasses add to its headers. */
public class TmxNetworkRequest extends StringRequest {

    private final String mBody;
    private boolean mArchticsRequest;

    public TmxNetworkRequest(Context context, int method, String url, String body,
                             TmxNetworkResponseListener listener, TmxNetworkResponseErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mBody = body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return new HashMap<>();
    }

    @Override
    public byte[] getBody() {
        return mBody == null || mBody.isEmpty() ? null : mBody.getBytes(StandardCharsets.UTF_8);
    }

    /** Marks the request as one to the Archtics backend. */
    public void enableArchticsRequest(boolean archticsRequest) {
        mArchticsRequest = archticsRequest;
    }
}
