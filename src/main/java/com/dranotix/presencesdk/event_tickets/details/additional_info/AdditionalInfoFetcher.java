/*
 * Requests additional info for a set of tickets in one event with a single GET, and passes the
 * parsed result to a consumer. fetch() builds the URL with buildUrl and stops without a request
 * when that URL is empty; otherwise it queues a request that adds an access-token header. The
 * shared listener parses the response body and calls the consumer only with a non-null, non-empty
 * list. The error callback has an empty body, so neither errors nor empty results reach the
 * consumer.
 */
package com.dranotix.presencesdk.event_tickets.details.additional_info;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.dranotix.presencesdk.TmxGlobalConstants;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.login.TokenManager;
import com.dranotix.presencesdk.network.TmxNetworkRequest;
import com.dranotix.presencesdk.network.TmxNetworkRequestListener;
import com.dranotix.presencesdk.network.TmxNetworkRequestQueue;
import com.dranotix.presencesdk.network.TmxNetworkResponseErrorListener;
import com.dranotix.presencesdk.network.TmxNetworkResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AdditionalInfoFetcher {

    private Context mContext;
    private String mEventId;
    private List<String> mTicketIds;
    private Consumer<List<AdditionalInfoResponseBody>> mConsumer;
    /**
     * A single listener instance backs both the response wrapper and the error wrapper passed to
     * each request.
     */
    private TmxNetworkRequestListener mListener = new TmxNetworkRequestListener() {
        @Override
        public void onResponse(@Nullable String payload) {
            // A null or empty payload, a null parse result and an empty list all end here without
            // calling mConsumer.
            if (payload != null && !payload.isEmpty()) {
                List<AdditionalInfoResponseBody> responsePayload = AdditionalInfoResponseBody.fromJson(payload);
                if (responsePayload != null && responsePayload.size() != 0) {
                    mConsumer.accept(responsePayload);
                }
            }
        }

        @Override
        public void onError(int statusCode, @Nullable String payload) {
        }
    };

    AdditionalInfoFetcher(Context storefrontContext,
                          String eventId,
                          List<String> ticketIds,
                          Consumer<List<AdditionalInfoResponseBody>> consumer) {
        mContext = storefrontContext;
        mEventId = eventId;
        mTicketIds = ticketIds;
        mConsumer = consumer;
    }

    void fetch() {
        String url = buildUrl(mEventId, mTicketIds);
        // buildUrl returns an empty string when the event id or ticket ids are missing, so no
        // request is queued in that case.
        if (url.isEmpty()) {
            return;
        }

        TmxNetworkRequest request = new TmxNetworkRequest (
                mContext,
                Request.Method.GET,
                url,
                "",
                new TmxNetworkResponseListener(mListener),
                new TmxNetworkResponseErrorListener(mListener)
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The call starts from the base class headers so they are kept, and a null map is
                // replaced with a new map before the token is added.
                Map<String, String> headers = super.getHeaders();
                if (headers == null) {
                    headers = new HashMap<>();
                }
                // The token is read from TokenManager each time headers are requested, not when
                // the request is built.
                headers.put("Access-Token-Archtics", TokenManager.getInstance(mContext).getAccessToken(TMLoginApi.BackendName.ARCHTICS));
                return headers;
            }
        };
        request.enableArchticsRequest(true);
        TmxNetworkRequestQueue.getInstance(mContext).addNewRequest(request);
    }

    String buildUrl(String eventId, List<String> ticketIds) {
        // A null or empty list and a null or empty event id all yield "", which fetch() treats as
        // "do nothing".
        if (ticketIds == null || ticketIds.size() == 0 || eventId == null || eventId.isEmpty()) {
            return "";
        }

        StringBuilder arrayQueryString = new StringBuilder();

        // The ids are joined with commas and no trailing comma, for example ["a","b","c"] becomes
        // "a,b,c". A single id is appended with no comma at all.
        for (int i = 0; i < ticketIds.size() - 1; i++) {
            arrayQueryString.append(ticketIds.get(i)).append(",");
        }
        arrayQueryString.append(ticketIds.get(ticketIds.size() - 1));
        // "%%" is escaped "%", so %5B%5D is the percent-encoded "[]". For event "E1" and ids a,b
        // the URL ends in "/events/securetickets/E1/info.json?ticketIds%5B%5D=a,b".
        return String.format("%s/events/securetickets/%s/info.json?ticketIds%%5B%%5D=%s", TmxGlobalConstants.TMX_BASE_URL + TmxGlobalConstants.TMX_URL_CONFIG, eventId, arrayQueryString.toString());
    }
}
