/*
 * Shared OkHttp helpers reached through the single instance: a JSON media type parsed once, and a
 * factory that builds a new client on every call.
 */
package com.selrodor.live.utils.cache;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OkHttpUtils {

    @NotNull
    public static final OkHttpUtils instance = new OkHttpUtils();

    @Nullable
    private static final MediaType jsonMediaType = MediaType.Companion.parse("application/json; charset=utf-8");

    private OkHttpUtils() {

    }

    @Nullable
    public final MediaType getJsonMediaType() {
        return jsonMediaType;
    }

    @NotNull
    public final OkHttpClient createClient(final long timeout) {
        // One timeout in milliseconds applies to connect, read and write alike; 10000 gives ten
        // seconds for each.
        return new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }
}
