package com.dranotix.presencesdk.network;

import androidx.annotation.Nullable;

/** Told the payload of a request's answer, or its status and payload when it failed. */
public interface TmxNetworkRequestListener {

    void onResponse(@Nullable String payload);

    void onError(int statusCode, @Nullable String payload);
}
