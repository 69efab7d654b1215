package com.ralrelix.internal.rest.context;

import com.ralrelix.internal.http.HttpClient;

/** What REST calls go through: the HTTP client with the SDK's headers and credentials. */
public final class RestContext implements ContextClient {
    public final HttpClient httpClient;

    public RestContext(HttpClient httpClient) {
        this.httpClient = httpClient;
    }
}
