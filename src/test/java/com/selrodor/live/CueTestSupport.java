package com.selrodor.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cueserver.CueServer;

/**
 * Test helper: the CUE data server stand-in on the port of the app's endpoint, binding the MQTT service, the
 * job scheduler's part, Fresco's Java image pipeline, and waiting for live data while the main looper runs.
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

    public static synchronized CueServer server() {
        return server;
    }

    /** Stops the data server (as if it were down); startServer brings it back. */
    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Binding to the app's MQTT service connects to a created service, as the platform would. */
    public static void withMqttService() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(MqttService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), binder);
    }

    /**
     * An MQTT service that can't be bound, for tests that don't reach the broker: Robolectric would otherwise
     * connect a null binder.
     */
    public static void withoutMqttService() {
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), "org.eclipse.paho.android.service.MqttService"));
    }

    /** The jobs pending in the app's job scheduler. */
    public static List<JobInfo> pendingJobs() {
        return RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    /** Plays the job scheduler's part when the job is due: takes it off the schedule, starts its service and job. */
    public static JobService runJob(JobInfo job) throws Exception {
        RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).cancel(job.getId());
        JobService service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class))
                .create().get();
        service.onStartJob(ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, Bundle.EMPTY), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null)));
        return service;
    }

    /**
     * Fresco's image pipeline has no native code for the host, and the host's decoder can't reuse bitmaps: Fresco
     * gets its Java parts and decodes into new bitmaps.
     */
    public static void frescoOnTheHost() {
        Application app = RuntimeEnvironment.getApplication();
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .setImageDecoder((encoded, length, quality, options) -> new CloseableStaticBitmap(
                        BitmapFactory.decodeStream(encoded.getInputStream()), bitmap -> { }, quality, encoded.getRotationAngle()))
                .experiment().setNativeCodeDisabled(true).build());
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
