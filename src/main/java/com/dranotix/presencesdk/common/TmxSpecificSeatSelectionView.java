package com.dranotix.presencesdk.common;

/** Selection of the seats a ticket operation acts on. */
public class TmxSpecificSeatSelectionView {

    public enum TicketOperation {
        RESALE,
        EDIT_RESALE
    }
}
