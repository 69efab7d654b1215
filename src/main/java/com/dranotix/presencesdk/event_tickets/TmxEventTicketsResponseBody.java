package com.dranotix.presencesdk.event_tickets;

/** The tickets of an event. */
public class TmxEventTicketsResponseBody {

    public static class EventTicket {
        public String mOrderId;
        public String mRefOrderId;
        public String mPostingId;
    }
}
