package com.dranotix.presencesdk.eventlist;

/** The member's events and orders. */
public class TmxEventListResponseBody {

    /** An order on the host backend. */
    public static class HostOrder {
        public String mOrderId;
        public String mLegacyOrderId;
        public String mEncodedOrderId;
    }
}
