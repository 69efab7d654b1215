package com.selrodor.live;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

import cueserver.CueServer;

/**
 * Test helper: the CUE data server stand-in on the port of the app's endpoint, and waiting for live data
 * while the main looper runs.
 */
public final class CueTestSupport {
    private static CueServer server;

    private CueTestSupport() {}

    public static synchronized void startServer() throws IOException {
        if (server == null) {
            server = new CueServer(CueServer.DEFAULT_PORT, Path.of("stubs/cue-server/data"));
            server.start();
        }
    }

    /**
     * The app declares no MQTT service (that is the CUE Live services' part), so binding to it fails as it
     * would on a device; Robolectric would otherwise connect a null binder.
     */
    public static void withoutMqttService() {
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), "org.eclipse.paho.android.service.MqttService"));
    }

    /** Runs the main looper until the value passes the test or the time is up; returns the value. */
    public static <T> T await(Supplier<T> value, Predicate<T> done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T current = value.get();
            if (done.test(current) || System.currentTimeMillis() > end) return current;
            Thread.sleep(20);
        }
    }
}
