/*
 * Tests that the experience service fetches event infos for a list of barcodes and reports the
 * outcome through its listener: the parsed list, an HTTP failure, or a missing configuration.
 * serve starts a loopback server that records the query and the fan-id header, answers with a
 * fixed status and body, and points the SDK config at itself. getEventInfos makes the request and
 * waits on a latch that either listener callback releases. stop clears the config after each test,
 * so a test that skips serve runs without one.
 */
package com.dranotix.presencesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zenritor.android.ExperienceSDK;
import com.zenritor.android.model.ExpappConfig;
import com.zenritor.android.model.TicketSystem;
import com.zenritor.android.model.UserInfo;
import com.zenritor.android.model.api.EventInfoResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExperienceServiceTest {

    private HttpServer server;
    /**
     * A count of one: the first callback, success or error, releases the waiting test.
     */
    private final CountDownLatch answered = new CountDownLatch(1);
    private List<EventInfoResponse> result;
    private String error;
    private String query;
    private String fanHeader;

    /**
     * Each callback stores its value before counting down, so the field is set by the time await
     * returns in the test thread.
     */
    private final ExperienceService.ExperienceServiceListener listener = new ExperienceService.ExperienceServiceListener() {
        @Override
        public void onEventInfosResult(List<EventInfoResponse> response) {
            result = response;
            answered.countDown();
        }

        @Override
        public void onExperienceError(String message) {
            error = message;
            answered.countDown();
        }
    };

    /** Serves the given status and body at /api/eventInfos on this machine and configures the SDK for it. */
    private void serve(int status, String body) throws Exception {
        // Binding to the loopback address on port 0 takes a free local port, and the URL given to
        // the SDK is built from it.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/eventInfos", exchange -> {
            query = exchange.getRequestURI().getQuery();
            fanHeader = exchange.getRequestHeaders().getFirst("X-EXP-EXTERNAL-FAN-ID");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        ExperienceSDK.sharedExperienceSDK().setExpappConfig(new ExpappConfig(
                "http://localhost:" + server.getAddress().getPort(), "app1", "ncsu", true, null));
    }

    private void getEventInfos() throws InterruptedException {
        // Of the ten arguments, only the fourth (the fan id "fan1") and the ticket system are
        // filled; the fan id is expected back in the X-EXP-EXTERNAL-FAN-ID header.
        UserInfo fan = new UserInfo(null, null, null, "fan1", TicketSystem.HOST, null, null, null, null, null);
        new ExperienceService(listener, fan).getEventInfos(Arrays.asList("b1", "b2"), TicketSystem.HOST);
        // Waits at most 10 seconds, so a missing callback fails the test instead of hanging it.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        // The SDK config is shared and static, so it is reset even when the test fails.
        ExperienceSDK.sharedExperienceSDK().setExpappConfig(null);
    }

    @Test
    public void reportsTheEventInfosFromTheServer() throws Exception {
        serve(200, "[{\"barcode\":\"b1\",\"eventId\":\"e1\"},{\"barcode\":\"b2\",\"eventId\":\"e2\"}]");

        getEventInfos();

        // The ticket system comes first, then each barcode as a repeated "barcode" parameter in
        // list order.
        assertEquals("ticketSystem=HOST&barcode=b1&barcode=b2", query);
        assertEquals("fan1", fanHeader);
        // Both array entries are parsed, in server order.
        assertEquals(2, result.size());
        assertEquals("b2", result.get(1).getBarcode());
        assertEquals("e2", result.get(1).getEventId());
    }

    @Test
    public void reportsAnErrorWhenTheServerFails() throws Exception {
        serve(500, "");

        getEventInfos();

        // With status 500 and an empty body, the error message includes the HTTP code.
        assertEquals("Event infos request failed with HTTP 500", error);
    }

    @Test
    public void reportsAnErrorWhenNoApiClientIsConfigured() throws Exception {
        // No server is started here, so the request fails before any network call.
        getEventInfos();

        assertEquals("Experience API client is not configured", error);
    }
}
