/*
 * Checks that the additional-info fetcher requests ticket info from a local HTTP server with the
 * Archtics access token as a header and passes the parsed list to its callback. The server records
 * each request's path, query and token header. The static base URL is pointed at that server, and
 * the main looper is idled until the callback has received a result.
 */
package com.dranotix.presencesdk.event_tickets.details.additional_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dranotix.presencesdk.TmxGlobalConstants;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.login.TokenManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdditionalInfoFetcherTest {

    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void fetchGetsTheTicketsInfoWithTheArchticsTokenAndHandsItOn() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Path, query and token header are joined into one string so a single assertion checks
            // all three; the raw forms keep the query's percent-encoding as sent.
            requests.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery()
                    + " " + exchange.getRequestHeaders().getFirst("Access-Token-Archtics"));
            byte[] body = "[{\"ticketId\":\"t1\",\"additionalInfo\":\"Gate 4\"}]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // TMX_BASE_URL is assigned through the class, so every fetcher created afterwards in this
        // JVM uses this server.
        TmxGlobalConstants.TMX_BASE_URL = "http://localhost:" + server.getAddress().getPort();
        Context context = RuntimeEnvironment.getApplication();
        TokenManager.getInstance(context).setAccessToken(TMLoginApi.BackendName.ARCHTICS, "archtics-token");
        List<List<AdditionalInfoResponseBody>> handed = new CopyOnWriteArrayList<>();

        // The fetcher with an empty id list runs first; the assertion below expects it to send no
        // request, so only one request line is recorded.
        new AdditionalInfoFetcher(context, "E1", Collections.emptyList(), handed::add).fetch();
        new AdditionalInfoFetcher(context, "E1", Arrays.asList("t1", "t2"), handed::add).fetch();
        // Polls up to 200 times at 25 ms, about 5 seconds, idling the main looper each time so a
        // callback posted there can run; it stops once anything has been handed on.
        for (int i = 0; i < 200 && handed.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Both ids are joined with a comma under one "ticketIds[]" parameter, whose brackets stay
        // encoded as %5B%5D in the raw query.
        assertEquals(List.of("/events/securetickets/E1/info.json?ticketIds%5B%5D=t1,t2 archtics-token"), requests);
        assertNotNull(handed.get(0));
        assertEquals("t1", handed.get(0).get(0).mTicketId);
        assertEquals("Gate 4", handed.get(0).get(0).mAdditionalInfo);
    }
}
