/*
 * Checks that a trivia score is sent and ranked by the server and that a winner's contact form is
 * stored. It also checks that a server which never ranks, or can't be reached, ends the rank
 * query. setUp sets the device id, creates the view model, observes its two results and starts its
 * score queries. The data object keeps the query delays short. awaitValue moves the Robolectric
 * clock 20 ms per poll, and otherScore posts another device's score straight to the submit URL.
 */
package com.selrodor.live.viewmodel;

import static com.selrodor.live.CueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import androidx.lifecycle.LiveData;

import com.google.gson.Gson;
import com.selrodor.live.CueTestSupport;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.repository.ScoreRepository;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Trivia scores are ranked by the server and a winner leaves contact details. */
@RunWith(RobolectricTestRunner.class)
public class ScoreViewModelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();
    /**
     * Delays of a few hundred milliseconds and a 1.5 s timeout keep the whole rank query inside
     * the 5 s that awaitValue waits.
     */
    private final CUEData data = gson.fromJson("{\"rankQueryDelayTime\": 200, \"rankQueryRetryInterval\": 100,"
            + " \"triviaMaxDelayTime\": 100, \"rankerQueryTimeout\": 1500}", CUEData.class);
    /**
     * A per-instance game id, so scores left on the server by other tests are unlikely to share
     * it; System.nanoTime can be negative, so the id lies between 2001 and 3999.
     */
    private final int gameId = 3000 + (int) (System.nanoTime() % 1000);
    private final CUEService game = gson.fromJson("{\"id\": " + gameId + "}", CUEService.class);
    private ScoreViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        CueTestSupport.startServer();
        // This device's score and details are stored under this id, as userDetails checks below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        viewModel = new ScoreViewModel(app);
        viewModel.getScoreResult().observeForever(result -> {});
        viewModel.getFormResult().observeForever(result -> {});
        viewModel.startScoreQueries(); // as the trivia screen does when it starts
    }

    /** Waits for the value while the looper clock keeps pace with the real one, as the query's delays need. */
    private static <T> T awaitValue(LiveData<T> data) throws InterruptedException {
        return await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            return data.getValue();
        }, Objects::nonNull, 5_000);
    }

    /** Another player's score, as their device posts it. */
    private void otherScore(String device, int score) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(app.getString(com.selrodor.live.R.string.cue_trivia_submit_score_url)).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("{\"serviceId\": " + gameId + ", \"deviceId\": \"" + device + "\", \"score\": " + score + "}").getBytes());
        // Only a 200 reply means the server took the score.
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void triviaScoreIsRankedAndAWinnersDetailsAreStored() throws Exception {
        otherScore("device-b", 900);
        otherScore("device-c", 100);

        viewModel.submitTrivia(data, game, false, 500, 2);
        ScoreRepository.Results results = awaitValue(viewModel.getScoreResult());
        // With 900 and 100 already posted, a score of 500 ranks second of three.
        assertEquals(new ScoreRepository.Rank(2, 3), results.getRank());
        assertTrue(results.isWinner());

        viewModel.submitForm(game, "Ada Wolf", "ada@example.com", "919-555-0100");
        assertTrue(awaitValue(viewModel.getFormResult()));
        assertEquals(List.of("Ada Wolf", "ada@example.com", "919-555-0100"),
                CueTestSupport.server().userDetails(gameId, "device-a"));
    }

    @Test
    public void aServerThatNeverRanksEndsInTheTimeoutRank() throws Exception {
        CueTestSupport.stopServer();
        // Answers 200 to score posts and 404 to anything else, so the score is taken but no rank
        // ever comes back; a length of -1 sends the reply without a body.
        HttpServer neverRanks = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8787), 0);
        neverRanks.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("/score") ? 200 : 404, -1);
            exchange.close();
        });
        neverRanks.start();
        try {
            viewModel.submitTrivia(data, game, false, 500, 2);
            ScoreRepository.Results results = awaitValue(viewModel.getScoreResult());
            // The 1.5 s rankerQueryTimeout passes with no rank, so the result holds the timeout
            // rank and no win.
            assertEquals(ScoreRepository.Rank.Companion.createTimeoutRank(), results.getRank());
            assertFalse(results.isWinner());
        } finally {
            neverRanks.stop(0);
            CueTestSupport.startServer();
        }
    }

    @Test
    public void aServerThatCantBeReachedEndsTheQuery() throws Exception {
        List<ScoreRepository.Results> results = new CopyOnWriteArrayList<>();
        viewModel.getScoreResult().observeForever(results::add);
        CueTestSupport.stopServer();
        // Created unbound, so it can take the port only after the first submission has failed.
        HttpServer scoresOnly = HttpServer.create();
        try {
            // the score can't be sent: no result
            viewModel.submitTrivia(data, game, false, 500, 2);
            // With nothing listening, the score post fails and the view model delivers null.
            assertNull(await(() -> results, list -> !list.isEmpty(), 5_000).get(0));

            // the score is taken, then the server is gone while the rank is polled: the timeout rank
            CountDownLatch scored = new CountDownLatch(1);
            scoresOnly.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8787), 0);
            scoresOnly.createContext("/", exchange -> {
                exchange.getRequestBody().readAllBytes();
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                // Counted down once the score is taken, so the server is stopped only after it has
                // accepted the score.
                scored.countDown();
            });
            scoresOnly.start();
            viewModel.submitTrivia(data, game, false, 400, 2);
            assertTrue(scored.await(5, TimeUnit.SECONDS));
            // Stopped before any rank is fetched, so each rank poll fails and the query ends in
            // the timeout rank.
            scoresOnly.stop(0);
            assertEquals(ScoreRepository.Rank.Companion.createTimeoutRank(), awaitValue(viewModel.getScoreResult()).getRank());
        } finally {
            scoresOnly.stop(0);
            CueTestSupport.startServer();
        }
    }
}
