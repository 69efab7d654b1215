package com.zenritor.android.requests;

import java.util.HashMap;
import java.util.Map;

/** A page of the Experience site: its path, fragment and query parameters (see ExpRequestUtil.getUrl). */
public abstract class WebViewRequest {

    private final boolean html5AuthEnabled;
    private final Map<String, String> queryParams = new HashMap<>();

    public WebViewRequest(boolean html5AuthEnabled) {
        this.html5AuthEnabled = html5AuthEnabled;
    }

    public abstract String getPath();

    public String getFragment() {
        return null;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    protected void addQueryParam(String key, String value) {
        queryParams.put(key, value);
    }
}
