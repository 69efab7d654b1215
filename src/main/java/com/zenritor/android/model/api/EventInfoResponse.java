/*
 * Reads one element of the eventInfos array into a barcode and event-id pair.
 */
package com.zenritor.android.model.api;

import org.json.JSONException;
import org.json.JSONObject;

/** The Experience event that a ticket's barcode belongs to. */
public class EventInfoResponse {

    private final String barcode;
    private final String eventId;

    /**
     * getString throws JSONException when either key is absent, and getEventInfos turns that into
     * an ExperienceException.
     */
    public EventInfoResponse(JSONObject json) throws JSONException {
        this.barcode = json.getString("barcode");
        this.eventId = json.getString("eventId");
    }

    public String getBarcode() {
        return barcode;
    }

    public String getEventId() {
        return eventId;
    }
}
