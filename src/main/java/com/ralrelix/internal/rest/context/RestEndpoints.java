package com.ralrelix.internal.rest.context;

/** The SDK server's endpoints, by their path under the server's URL. */
public enum RestEndpoints {
    BREADCRUMBS("breadcrumbs");

    public final String path;

    RestEndpoints(String path) {
        this.path = path;
    }
}
