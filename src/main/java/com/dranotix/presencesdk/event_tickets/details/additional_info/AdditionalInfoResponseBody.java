package com.dranotix.presencesdk.event_tickets.details.additional_info;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The additional information on one ticket of an event. */
public class AdditionalInfoResponseBody {

    @SerializedName("ticketId")
    public String mTicketId;

    @SerializedName("additionalInfo")
    public String mAdditionalInfo;

    /** Reads the JSON array of the answer; null when it is not one. */
    static List<AdditionalInfoResponseBody> fromJson(String json) {
        try {
            return new Gson().fromJson(json, new TypeToken<List<AdditionalInfoResponseBody>>() {
            }.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
