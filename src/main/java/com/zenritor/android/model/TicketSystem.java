package com.zenritor.android.model;

/** The ticket system that issued a fan's tickets; EMPTY when none is known. */
public enum TicketSystem {
    EMPTY,
    HOST,
    ARCHTICS
}
