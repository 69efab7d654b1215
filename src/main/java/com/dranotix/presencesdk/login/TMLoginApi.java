package com.dranotix.presencesdk.login;

/** The ticketing sign-in's backends. */
public class TMLoginApi {

    public enum BackendName {
        HOST,
        ARCHTICS
    }
}
