package com.ralrelix.internal.clientstate;

/** Checks the client's state for changes and sends it to the SDK's server. */
public interface ClientStateProcessor {
    void checkClientState() throws Exception;

    void sendClientState() throws Exception;
}
