package com.dranotix.presencesdk;

/** Settings of the presence SDK's ticketing API. */
public final class TmxGlobalConstants {

    /** The API's address: the system property presence.base.url, else this machine. */
    public static String TMX_BASE_URL = System.getProperty("presence.base.url", "http://localhost:8080");

    /** The path of the API's configuration under the address (none). */
    public static final String TMX_URL_CONFIG = "";

    private TmxGlobalConstants() {
    }
}
