package com.zenritor.android.model;

/** The payment processor a fan pays with, named by its id. */
public class PaymentProcessor {

    private final String value;

    public PaymentProcessor(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
