package com.dranotix.presencesdk.util;

import android.content.Context;

import com.dranotix.presencesdk.event_tickets.TmxEventTicketsResponseBody.EventTicket;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;

/** Files of the presence SDK in the app's files. */
public final class PresenceSdkFileUtils {

    private static final String TAG = "PresenceSdkFileUtils";

    private PresenceSdkFileUtils() {
    }

    /** The tickets stored as JSON in the named file, or null when it cannot be read. */
    public static List<EventTicket> retrieveTicketList(Context context, String fileName) {
        try (Reader reader = new FileReader(new File(context.getFilesDir(), fileName))) {
            return new Gson().fromJson(reader, new TypeToken<List<EventTicket>>() {
            }.getType());
        } catch (IOException | JsonParseException e) {
            Log.e(TAG, "Cannot read the tickets of " + fileName + ": " + e.getMessage());
            return null;
        }
    }
}
