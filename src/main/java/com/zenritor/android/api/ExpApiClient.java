/*
 * Fetches, for a list of ticket barcodes, the Experience event each belongs to. getEventInfos
 * builds a GET URL from the base URL kept since construction, sends the fan's headers, and turns a
 * 200 response's JSON array into EventInfoResponse objects. A non-200 status, an I/O error or
 * malformed JSON reaches the caller as an ExperienceException.
 */
package com.zenritor.android.api;

import android.net.Uri;

import com.google.common.io.CharStreams;
import com.zenritor.android.exception.ExperienceException;
import com.zenritor.android.model.TicketSystem;
import com.zenritor.android.model.UserInfo;
import com.zenritor.android.model.api.EventInfoResponse;
import com.zenritor.android.utils.ExpRequestUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Calls the Experience API at the configured base URL. */
public class ExpApiClient {

    private final String baseUrl;

    public ExpApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * GET {base}/api/eventInfos?ticketSystem=..&barcode=..(one per barcode), with the fan's headers; the answer is a
     * JSON array of event infos.
     */
    public List<EventInfoResponse> getEventInfos(List<String> barcodes, TicketSystem ticketSystem, UserInfo userInfo)
            throws ExperienceException {
        // appendEncodedPath adds "api/eventInfos" as is after any path the base URL already has.
        // The ticket system is sent by its enum name, e.g. HOST.
        Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon().appendEncodedPath("api/eventInfos")
                .appendQueryParameter("ticketSystem", ticketSystem.name());
        for (String barcode : barcodes) {
            // Each barcode becomes its own repeated parameter, so ["A","B"] yields
            // ...&barcode=A&barcode=B. An empty list sends only ticketSystem.
            uriBuilder.appendQueryParameter("barcode", barcode);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uriBuilder.build().toString()).openConnection();
            for (Map.Entry<String, String> header : ExpRequestUtil.buildHeaders(userInfo).entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try {
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    // This ExperienceException is not caught by the IOException/JSONException
                    // handler below, so it reaches the caller unchanged. Only exactly 200 passes;
                    // 204 fails too.
                    throw new ExperienceException("Event infos request failed with HTTP " + status);
                }
                JSONArray array = new JSONArray(CharStreams.toString(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)));
                List<EventInfoResponse> eventInfos = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    eventInfos.add(new EventInfoResponse(array.getJSONObject(i)));
                }
                return eventInfos;
            } finally {
                // Runs whether parsing returns or throws, including after the status exception
                // above.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            // Only the message is carried over, not the original exception.
            throw new ExperienceException("Event infos request failed: " + e.getMessage());
        }
    }
}
