/*
 * Each public request method opens an HttpURLConnection with fixed timeouts, merges defaultHeaders
 * into the caller's headers, writes any body, and turns the status code into an HttpResponse
 * through readResponse. An IOException thrown anywhere, including the HttpStatusException raised
 * for 4xx statuses other than 401, is caught and converted by errorResponse, so callers get a
 * response object instead of an IOException. Every request method disconnects its connection in a
 * finally block. Requests share state only through defaultHeaders, which setBasicAuth fills with
 * the Authorization header.
 */
package com.ralrelix.internal.http;

import android.util.Base64;

import com.ralrelix.common.util.io.StreamUtils;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends HTTP requests through {@link HttpURLConnection} and wraps the outcome in an {@link HttpResponse}.
 * <p>
 * The headers in {@link #defaultHeaders} are added to every request; {@link #setBasicAuth(String, String)}
 * stores the Authorization header there.
 */
public class HttpClient {
    private static final Logger logger = LoggerFactory.getLogger(HttpClient.class.getName());
    /**
     * Charset passed to StreamUtils.copy when writing request bodies and reading error streams.
     */
    private static String charset = "UTF-8";
    public static String authorizationHeader = "Authorization";
    public static String userAgentHeader = "User-Agent";
    public static String contentEncodingHeader = "Content-Encoding";
    public static String contentTypeHeader = "Content-Type";
    public static String textPlainType = "text/plain";
    public static String jsonType = "application/json";
    private static String putMethod = "PUT";
    private static String deleteMethod = "DELETE";
    /**
     * Headers for every request: get, post, postFile and put copy them into the caller's map, and
     * delete sends them directly.
     */
    public Map<String, String> defaultHeaders = new HashMap<String, String>();
    private Credentials credentials;

    /**
     * Sends a GET, the default method of HttpURLConnection, with the caller's headers plus the
     * defaults; a null map is replaced by an empty one.
     */
    public final HttpResponse get(String url, Map<String, String> extraHeaders) {
        HttpResponse response;
        if (extraHeaders == null) {
            extraHeaders = new HashMap<String, String>();
        }
        // putAll runs after the caller's entries, so a default with the same name replaces the
        // caller's value; the caller's map is modified in place.
        extraHeaders.putAll(this.defaultHeaders);
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url);
            addHeaders(connection, extraHeaders);
            // getResponseCode sends the request, so connection failures and timeouts surface here
            // as IOException and become an errorResponse.
            response = readResponse(connection.getResponseCode(), connection.getResponseMessage(), connection);
        } catch (IOException ioe) {
            response = errorResponse(ioe);
        } finally {
            disconnect(connection);
        }
        return response;
    }

    /**
     * Unlike get, post and put, this method requires extraHeaders to be non-null, because putAll
     * is called on it directly.
     */
    public final HttpResponse postFile(String url, File file, Map<String, String> extraHeaders) {
        HttpResponse response;
        extraHeaders.putAll(this.defaultHeaders);
        HttpURLConnection connection = null;
        BufferedOutputStream out = null;
        FileReader reader = null;
        try {
            connection = openConnection(url);
            // With doOutput set and no method chosen, HttpURLConnection sends the request as a
            // POST.
            connection.setDoOutput(true);
            addHeaders(connection, extraHeaders);
            // A missing or unreadable file still sends the POST, just with no body.
            if (file != null && file.exists() && file.canRead()) {
                out = new BufferedOutputStream(connection.getOutputStream());
                reader = new FileReader(file);
                // FileReader reads the file as characters, and charset is passed to
                // StreamUtils.copy for writing them into the request stream.
                StreamUtils.copy(reader, out, charset);
            }
            response = readResponse(connection.getResponseCode(), connection.getResponseMessage(), connection);
        } catch (IOException ioe) {
            response = errorResponse(ioe);
        } finally {
            // The streams are closed before disconnect; closeQuietly is also reached when they
            // were never opened and are still null.
            StreamUtils.closeQuietly(out);
            StreamUtils.closeQuietly(reader);
            disconnect(connection);
        }
        return response;
    }

    /**
     * Posts body as text; a null body sends no content but is still a POST because of setDoOutput.
     */
    public final HttpResponse post(String url, String body, Map<String, String> extraHeaders) {
        HttpResponse response;
        if (extraHeaders == null) {
            extraHeaders = new HashMap<String, String>();
        }
        extraHeaders.putAll(this.defaultHeaders);
        HttpURLConnection connection = null;
        BufferedOutputStream out = null;
        try {
            connection = openConnection(url);
            connection.setDoOutput(true);
            addHeaders(connection, extraHeaders);
            if (body != null) {
                out = new BufferedOutputStream(connection.getOutputStream());
                StreamUtils.copy(new StringReader(body), out, charset);
            }
            response = readResponse(connection.getResponseCode(), connection.getResponseMessage(), connection);
        } catch (IOException ioe) {
            response = errorResponse(ioe);
        } finally {
            StreamUtils.closeQuietly(out);
            disconnect(connection);
        }
        return response;
    }

    public final HttpResponse put(String url, String body, Map<String, String> extraHeaders) {
        HttpResponse response;
        if (extraHeaders == null) {
            extraHeaders = new HashMap<String, String>();
        }
        extraHeaders.putAll(this.defaultHeaders);
        HttpURLConnection connection = null;
        BufferedOutputStream out = null;
        try {
            connection = openConnection(url);
            // The method is set to PUT explicitly, since setDoOutput alone would make it a POST.
            connection.setRequestMethod(putMethod);
            connection.setDoOutput(true);
            addHeaders(connection, extraHeaders);
            if (body != null) {
                out = new BufferedOutputStream(connection.getOutputStream());
                StreamUtils.copy(new StringReader(body), out, charset);
            }
            response = readResponse(connection.getResponseCode(), connection.getResponseMessage(), connection);
        } catch (IOException ioe) {
            response = errorResponse(ioe);
        } finally {
            StreamUtils.closeQuietly(out);
            disconnect(connection);
        }
        return response;
    }

    /**
     * Sends only defaultHeaders, with no caller headers and no body.
     */
    public final HttpResponse delete(String url) {
        HttpResponse response;
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url);
            connection.setRequestMethod(deleteMethod);
            addHeaders(connection, this.defaultHeaders);
            response = readResponse(connection.getResponseCode(), connection.getResponseMessage(), connection);
        } catch (IOException ioe) {
            response = errorResponse(ioe);
        } finally {
            disconnect(connection);
        }
        return response;
    }

    /**
     * The connect timeout is 30000 ms and the read timeout is 60000 ms. Exceeding either, or
     * passing a malformed URL, throws an IOException that the callers turn into an errorResponse.
     */
    private static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        return connection;
    }

    /**
     * An HttpStatusException keeps its own status; any other IOException, such as a timeout or an
     * unknown host, is reported as 500 with its localized message, and successful stays false.
     */
    private static HttpResponse errorResponse(IOException e) {
        HttpResponse response = new HttpResponse();
        response.status = e instanceof HttpStatusException ? ((HttpStatusException) e).status : 500;
        response.errorMessage = e.getLocalizedMessage();
        return response;
    }

    /**
     * A 2xx status reads the body, and 401 gets a fixed message without reading the error stream.
     * Any other 4xx is thrown as HttpStatusException and caught below, and every remaining status,
     * including 1xx, 3xx and 5xx, copies the error stream into errorMessage.
     */
    private static HttpResponse readResponse(int status, String message, HttpURLConnection connection) {
        HttpResponse response;
        StringWriter errorMessage = new StringWriter();
        response = new HttpResponse();
        InputStream stream = null;
        try {
            // Example: 204 lies in 200 to 299, so successful is true and body holds whatever the
            // input stream returns.
            if (status >= 200 && status < 300) {
                response.successful = true;
                stream = connection.getInputStream();
                response.body = StreamUtils.toByteArray(stream);
                response.status = status;
            } else if (401 == status) {
                response.status = status;
                response.errorMessage = "Unauthorized Error. Invalid username and password.";
            } else if (status >= 400 && status < 500) {
                stream = connection.getErrorStream();
                StreamUtils.copy(stream, errorMessage, charset);
                // Thrown so that the catch below routes it through errorResponse, which reports
                // the exception's status and message; for example, a 404 ends up with status 404.
                throw new HttpStatusException(errorMessage.toString(), status);
            } else {
                stream = connection.getErrorStream();
                StreamUtils.copy(stream, errorMessage, charset);
                response.status = status;
                response.errorMessage = errorMessage.toString();
            }
        } catch (IOException ioe) {
            // A failure while reading the body also ends here, and an error response replaces the
            // partly filled one.
            response = errorResponse(ioe);
        } finally {
            StreamUtils.closeQuietly(stream);
        }
        return response;
    }

    /**
     * Null-safe because connection is still null when openConnection throws before it is assigned.
     */
    private static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Stores the credentials and puts "Basic " plus the base64 of "username:password" into
     * defaultHeaders, so it affects every later request from this client.
     */
    public final void setBasicAuth(String username, String password) {
        String encodedCredentials;
        if (this.credentials == null) {
            this.credentials = new Credentials();
        }
        this.credentials.username = username;
        this.credentials.password = password;
        // If either value is null, the Authorization entry is kept with a null value rather than
        // removed.
        if (this.credentials.username == null || this.credentials.password == null) {
            encodedCredentials = null;
        } else {
            // NO_WRAP keeps the base64 on one line, because a line break would break the header;
            // getBytes uses the platform default charset. Example: user "a" and password "b" give
            // "a:b", which encodes to "YTpi".
            byte[] bytes = Base64.encode((this.credentials.username + ":" + this.credentials.password).getBytes(), Base64.NO_WRAP);
            encodedCredentials = "Basic " + new String(bytes);
        }
        this.defaultHeaders.put(authorizationHeader, encodedCredentials);
    }

    /**
     * addRequestProperty appends rather than replaces, so a name already set on the connection
     * gains a second value; a null map adds nothing.
     */
    private static void addHeaders(HttpURLConnection connection, Map<String, String> headers) {
        if (headers != null) {
            for (String header : headers.keySet()) {
                connection.addRequestProperty(header, headers.get(header));
            }
        }
    }
}
