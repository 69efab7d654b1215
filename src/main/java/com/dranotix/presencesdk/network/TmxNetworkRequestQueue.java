/*
 * Wraps one Volley RequestQueue for the whole process, built on the application context the first
 * time getInstance runs. Every added request goes on that queue, which Volley starts when it
 * creates it.
 */
package com.dranotix.presencesdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The presence SDK's one queue of network requests. */
public class TmxNetworkRequestQueue {

    private static TmxNetworkRequestQueue sInstance;

    private final RequestQueue mRequestQueue;

    private TmxNetworkRequestQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static synchronized TmxNetworkRequestQueue getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TmxNetworkRequestQueue(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Volley runs the request on its own threads and delivers the answer to the request's
     * listeners.
     */
    public void addNewRequest(Request<?> request) {
        mRequestQueue.add(request);
    }
}
