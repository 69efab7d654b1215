package com.ralrelix.internal.rest.context;

import com.ralrelix.internal.http.HttpClient;
import com.ralrelix.internal.http.HttpResponse;
import com.ralrelix.internal.json.JsonMapper;
import com.zalsavo.faar.service.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Posts JSON to the SDK's server through a {@link RestContext}, and answers through a callback. */
public final class RestClient {
    private final RestContext context;
    private final JsonMapper mapper = new JsonMapper();

    public RestClient(RestContext context) {
        this.context = context;
    }

    /** Posts the body as JSON; a successful answer is read as the given type (null when empty). */
    public <T> void post(String url, Object body, Class<T> responseType, ResponseCallback<T> callback) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put(HttpClient.contentTypeHeader, HttpClient.jsonType);
        HttpResponse response = context.httpClient.post(url, mapper.writeValueAsString(body), headers);
        if (!response.successful) {
            callback.onFailure(response.status, response.errorMessage);
        } else {
            callback.onSuccess(response.body.length == 0 ? null : mapper.readValue(response.body, responseType));
        }
    }
}
