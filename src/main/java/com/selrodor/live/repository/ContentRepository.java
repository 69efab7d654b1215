/*
 * Runs image work off the main thread and returns LiveData that later receives the result.
 * processImage saves raw photo bytes, and processUri processes a picture from a Uri and pairs the
 * result with the caller's label. Each call creates a fresh LiveData, so results never mix between
 * requests. loadDelayed echoes a string after a fixed five-second delay on the main looper, or
 * gives null at once.
 */
package com.selrodor.live.repository;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;

import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.cache.SelfieCamUtils;
import com.selrodor.live.viewmodel.livedata.EmptyStringLiveData;

public class ContentRepository {

    private final Context appContext;

    public ContentRepository(@NonNull Context appContext) {
        this.appContext = appContext;
    }

    // ---- Camera ----

    public LiveData<SelfieCamUtils.ImageResult> processImage(@NonNull ImageData image) {
        // The LiveData is returned before the work finishes; observers get the saved result once
        // postImage calls postValue from the executor thread.
        final EmptyStringLiveData res = new EmptyStringLiveData<>();
        AppExecutors.getInstance().networkIO().execute(() -> postImage(image, res));
        return res;
    }

    private void postImage(ImageData image,
                           EmptyStringLiveData res) {
        // rotation is passed along unchanged with the raw bytes, so the caller supplies it in
        // whatever form savePhoto expects.
        SelfieCamUtils.ImageResult saved = SelfieCamUtils.savePhoto(appContext, image.data, image.rotation);
        res.postValue(saved);
    }

    // ---- Uri processing ----

    public LiveData<Pair<String, Uri>> processUri(@NonNull UriRequest request) {
        final EmptyStringLiveData res = new EmptyStringLiveData<>();
        AppExecutors.getInstance().networkIO().execute(() -> postUri(request, res));
        return res;
    }

    private void postUri(UriRequest request, EmptyStringLiveData res) {
        Uri picture = SelfieCamUtils.processPhoto(appContext,
                request.uri,
                request.filterUrl,
                request.rotation,
                4,
                5);
        // When processing yields no Uri, nothing is posted, so observers of this LiveData never
        // get a value for that request.
        if (picture != null) {
            res.postValue(new Pair<>(request.label, picture));
        }
    }

    // ---- Delayed value ----

    public LiveData<String> loadDelayed(@Nullable String text) {
        final EmptyStringLiveData res = new EmptyStringLiveData<>();
        if (text == null) {
            // postValue delivers the null on the main thread, so a null input still reaches
            // observers, just without the delay.
            res.postValue(null);
        } else {
            // The Runnable keeps a reference to res and text for the five seconds until it runs.
            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> postString(res, text),
                            5_000L);
        }
        return res;
    }

    private static void postString(EmptyStringLiveData res, String text) {
        res.postValue(text);
    }


     // ---- Additional data classes ----

    public static class ImageData {
        @NonNull
        final byte[] data;
        final int rotation;

        public ImageData(@NonNull byte[] data, int rotation) {
            this.data = data;
            this.rotation = rotation;
        }
    }

    public static class UriRequest {
        @NonNull
        final String label;
        @NonNull
        final Uri uri;
        @Nullable
        final String filterUrl;
        final int rotation;

        public UriRequest(@NonNull String label,
                          @NonNull Uri uri,
                          @Nullable String filterUrl,
                          int rotation) {
            this.label = label;
            this.uri = uri;
            this.filterUrl = filterUrl;
            this.rotation = rotation;
        }
    }
}
