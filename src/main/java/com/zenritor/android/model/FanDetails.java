package com.zenritor.android.model;

/** The fan's details as the Experience page sends them, a JSON object. */
public class FanDetails {

    private final String json;

    public FanDetails(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
