/*
 * Builds the web-view request for the upgrade page, either keyed by an internal event id in the
 * path or, for an external ticket system, sent to the bare path with the event passed as query
 * parameters. Every constructor ends up in the html5AuthEnabled one, which hands the flag to
 * WebViewRequest, and getPath reads the fields those constructors set.
 */
package com.zenritor.android.requests.doors;

import com.zenritor.android.model.TicketSystem;
import com.zenritor.android.requests.WebViewRequest;
import com.zenritor.android.utils.ExpUtils;

public class FanExperienceRequest extends WebViewRequest {
    private String eventId;
    /**
     * Set only by the ticket-system constructors, which never set eventId, so getPath then always
     * yields the bare path.
     */
    private boolean isExternalEventInfoSet = false;

    public FanExperienceRequest(boolean html5AuthEnabled) {
        super(html5AuthEnabled);
    }

    public FanExperienceRequest() {
        this(false);
    }

    public FanExperienceRequest(String eventId, boolean html5AuthEnabled) {
        this(html5AuthEnabled);
        this.eventId = eventId;
    }

    public FanExperienceRequest(String eventId) {
        this(eventId, false);
    }

    public FanExperienceRequest(TicketSystem ticketSystem, String externalEventId, boolean html5AuthEnabled) {
        this(html5AuthEnabled);
        addQueryParam("ticketSystem", ticketSystem.name());
        addQueryParam("externalEventId", externalEventId);
        isExternalEventInfoSet = true;
    }

    public FanExperienceRequest(TicketSystem ticketsystem, String externalEventId) {
        this(ticketsystem, externalEventId, false);
    }

    @Override
    public String getPath() {
        // Example: new FanExperienceRequest("42") gives "/upgrade/category/42", while the
        // ticket-system constructors, or an eventId that ExpUtils.hasValue rejects, give
        // "/upgrade".
        if (isExternalEventInfoSet || !ExpUtils.hasValue(eventId)) {
            return "/upgrade";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("/upgrade/category/").append(eventId);
        return builder.toString();
    }
}
