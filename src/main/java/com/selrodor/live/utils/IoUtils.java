/*
 * Provides stream, asset and file helpers plus an OkHttp download. readStream and copy do the byte
 * work for the other methods. File reads and writes work only inside the app's files directory and
 * turn IOExceptions into null or false. download also reports failure as false, and closeQuietly
 * closes streams on every path.
 */
package com.selrodor.live.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.selrodor.live.utils.cache.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class IoUtils {

    private IoUtils() {
    }

    @NonNull
    public static String readStream(@NonNull InputStream input) throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        // The whole stream is held in memory, then decoded as UTF-8.
        return output.toString(StandardCharsets.UTF_8.name());
    }

    @Nullable
    public static String readAsset(@NonNull Context context, String name) throws IOException {
        // Unlike readFile, this method throws when the asset is missing rather than returning
        // null.
        final InputStream input = context.getAssets().open(name);
        try {
            return readStream(input);
        } finally {
            closeQuietly(input);
        }
    }

    /** Reads a file of the app's files directory, or null if it can't be read. */
    @Nullable
    public static String readFile(@NonNull Context context, @NonNull String fileName) {
        final File file = new File(context.getFilesDir(), fileName);
        // A missing file returns null without opening a stream.
        if (!file.exists()) {
            return null;
        }
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            return readStream(input);
        } catch (IOException e) {
            return null;
        } finally {
            // The finally block runs after both the returned value and the caught exception, so
            // the stream is always closed; input may still be null here.
            closeQuietly(input);
        }
    }

    /** Writes a file of the app's files directory; returns whether it was written. */
    public static boolean writeFile(@NonNull Context context, @NonNull String data, @NonNull String fileName) {
        FileOutputStream output = null;
        try {
            // FileOutputStream without append truncates, so the new data replaces the whole file.
            output = new FileOutputStream(new File(context.getFilesDir(), fileName));
            output.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(output);
        }
    }

    /** Downloads the URL into the file; returns whether it was downloaded. */
    @WorkerThread
    public static boolean download(@NonNull String url, @NonNull File file) {
        final Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response, and so its body, on every path.
        try (Response response = OkHttpUtils.instance.createClient(60_000L).newCall(request).execute()) {
            final ResponseBody body = response.body();
            // Any status other than 2xx, or a missing body, counts as a failed download.
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            try (OutputStream output = new FileOutputStream(file)) {
                copy(body.byteStream(), output);
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Accepts null, and swallows close errors so they do not hide the result or the first
     * exception.
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void copy(@NonNull InputStream input, @NonNull OutputStream output) throws IOException {
        // Each loop copies only the count that read returned, between 1 and 8192 bytes; -1 marks
        // the end of the stream.
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }
}
