package com.ralrelix.internal.http;

import java.io.IOException;

/** An HTTP request that the server answered with an error status. */
public final class HttpStatusException extends IOException {
    public final int status;

    public HttpStatusException(String message, int status) {
        super(message);
        this.status = status;
    }
}
