/*
 * Tests the HTTP client against a LocalServer that echoes each request's body, or its method when
 * the body is empty, and answers with whatever status is set. One test checks that each verb and a
 * file upload carry their body and the basic-auth header, and that a 2xx other than 200 still
 * counts as success. The other checks that 4xx and 5xx answers are unsuccessful and keep both the
 * status and the server's error text.
 */
package com.ralrelix.internal.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final LocalServer server = new LocalServer();
    private final HttpClient client = new HttpClient();

    /**
     * Declares Exception because the LocalServer field initializer can throw IOException when it
     * binds.
     */
    public HttpClientTest() throws Exception {
    }

    @After
    public void stop() {
        server.close();
    }

    private static String text(HttpResponse response) {
        return new String(response.body, StandardCharsets.UTF_8);
    }

    @Test
    public void requestsCarryBodiesAndBasicAuth() throws Exception {
        // Credentials set once apply to every request made after this.
        client.setBasicAuth("user", "secret");
        File file = folder.newFile();
        Files.writeString(file.toPath(), "file body");

        // A GET has no body, so the server echoes the method "GET"; DELETE below works the same
        // way.
        HttpResponse get = client.get(server.url("/get"), null);
        HttpResponse post = client.post(server.url("/post"), "posted", null);
        HttpResponse put = client.put(server.url("/put"), "put body", null);
        HttpResponse delete = client.delete(server.url("/delete"));
        HttpResponse postFile = client.postFile(server.url("/file"), file, new HashMap<>());

        assertTrue(get.successful);
        assertEquals("GET", text(get));
        assertEquals("posted", text(post));
        assertEquals("put body", text(put));
        assertEquals("DELETE", text(delete));
        assertEquals("file body", text(postFile));
        // The third recorded request is the PUT, which shows the verb reaches the server as sent.
        assertEquals("PUT", server.requests.get(2).method());
        // The status is read for each request, so changing it between calls gives each call its
        // own code.
        server.status = 201;
        HttpResponse created = client.post(server.url("/post"), "created", null);
        assertTrue(created.successful);
        assertEquals(201, created.status);
        assertEquals("created", text(created));
        // Every recorded request, including the one answered with 201, carries the same Basic
        // header built from "user" and "secret".
        for (LocalServer.Request request : server.requests) {
            assertEquals("Basic dXNlcjpzZWNyZXQ=", request.authorization());
        }
    }

    @Test
    public void errorStatusesAreReportedUnsuccessful() {
        server.status = 401;
        HttpResponse unauthorized = client.get(server.url("/"), null);
        server.status = 404;
        HttpResponse notFound = client.post(server.url("/"), "x", null);
        server.status = 503;
        HttpResponse unavailable = client.get(server.url("/"), null);

        assertFalse(unauthorized.successful);
        assertEquals(401, unauthorized.status);
        assertFalse(notFound.successful);
        assertEquals(404, notFound.status);
        // The message is the body LocalServer sends for codes of 300 and above.
        assertEquals("failed 404", notFound.errorMessage);
        assertFalse(unavailable.successful);
        assertEquals(503, unavailable.status);
        assertEquals("failed 503", unavailable.errorMessage);
    }
}
