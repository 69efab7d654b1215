/*
 * Checks triggers that arrive over MQTT and tones published back over it, against a broker on the
 * loopback address. start connects a separate client to the broker and subscribes it to the
 * watcher topic. It then builds the activity with the MQTT service on, attaches a controller for
 * the key and waits for the data; triggers go out on live/ plus the key. tearDown clears the
 * retained trigger, disconnects and releases the engine. heardOverMqtt counts the analytics log
 * lines for triggers heard over MQTT, so a test can wait for a trigger that changes no tone.
 */
package com.selrodor.live.viewmodel;

import static android.Manifest.permission.RECORD_AUDIO;
import static com.selrodor.live.CueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.selrodor.engine.CUEEngine;
import com.selrodor.engine.TriggerSound;
import com.selrodor.live.CUEController;
import com.selrodor.live.CueTestSupport;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.repository.MqttRepository;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Triggers over MQTT (the broker of the README on 127.0.0.1:1883) and tones published to watchers. */
@RunWith(RobolectricTestRunner.class)
public class MqttToneSourceTest {
    /**
     * Filled on the MQTT client's callback thread and read by the test thread, hence a concurrent
     * list.
     */
    private final List<String> watched = new CopyOnWriteArrayList<>();
    private ActivityController<FragmentActivity> activity;
    private CUEToneViewModel tones;
    private MqttClient broker;
    private String topic;

    @BeforeClass
    public static void startServer() throws Exception {
        CueTestSupport.startServer();
    }

    private void start(String apiKey) throws Exception {
        topic = "live/" + apiKey;
        broker = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        broker.connect();
        // Payloads on the watcher topic are what the app publishes for tones it hears.
        broker.subscribe("watcher", (topic, message) -> watched.add(new String(message.getPayload())));
        activity = Robolectric.buildActivity(FragmentActivity.class).create();
        CueTestSupport.withMqttService();
        shadowOf(activity.get().getApplication()).grantPermissions(RECORD_AUDIO);
        new CUEController(activity.get(), permissions -> {}, apiKey);
        activity.start();
        CUEDataViewModel data = new ViewModelProvider(activity.get()).get(CUEDataViewModel.class);
        tones = new ViewModelProvider(activity.get(), new CUEViewModelFactory(data)).get(CUEToneViewModel.class);
        await(data.getCueData()::getValue, Objects::nonNull, 10_000);
    }

    @After
    public void tearDown() throws Exception {
        broker.publish(topic, new byte[0], 1, true); // no retained trigger left for later runs
        broker.disconnect();
        activity.stop().destroy();
        CUEEngine.getInstance().release();
        ShadowAudioRecord.clearSource();
    }

    /** A trigger as the show's operator publishes it; a retained one reaches the app once it has subscribed. */
    private void publish(long date, int delaySeconds, String trigger, boolean retained) throws Exception {
        // date is in milliseconds, as from System.currentTimeMillis, and the trigger is due at
        // date plus delay_s seconds.
        String payload = "{\"date\": " + date + ", \"delay_s\": " + delaySeconds + ", \"trigger\": \"" + trigger + "\"}";
        broker.publish(topic, payload.getBytes(), 1, retained);
    }

    private int heardOverMqtt() {
        // One line is logged for each trigger heard over MQTT, whether or not it starts a tone.
        return (int) ShadowLog.getLogsForTag("CUEAnalytics").stream()
                .filter(log -> log.msg.startsWith("event: event_mqtt_triggerHeard")).count();
    }

    private CUETone awaitTone(String trigger) throws InterruptedException {
        return await(tones.getTrigger()::getValue, tone -> tone != null && tone.getTrigger().equals(trigger), 10_000);
    }

    @Test
    public void triggersOfTheKeyStartAtTheirTimeAndHeardTonesGoToTheWatchers() throws Exception {
        start("mqtt-key");

        // due four seconds ago: starts at once, that far into the show
        publish(System.currentTimeMillis() - 5_000, 1, "2.1.1", true);
        CUETone tone = awaitTone("2.1.1");
        // This key's data maps 2.1.1 to light show 12, where the data for client-key maps it to
        // 11.
        assertEquals(12, tone.getId());
        // Due at now minus 5,000 plus 1,000 ms, which is 4,000 ms ago, so the latency is at least
        // 4,000; the bound of 6,000 leaves room for delivery.
        assertTrue(tone.getDetectionLatency() >= 4_000 && tone.getDetectionLatency() < 6_000);

        // due in half a minute: waits for its time
        publish(System.currentTimeMillis(), 30, "2.1.2", false);
        // A count of two is the retained 2.1.1 plus this one, so this trigger has reached the app
        // before the clock is moved.
        await(this::heardOverMqtt, heard -> heard == 2, 10_000);
        // 25 s on the looper clock falls short of the 30 s delay, so the earlier tone stays;
        // another 6 s, 31 in all, passes the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals("2.1.1", tones.getTrigger().getValue().getTrigger());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("2.1.2", tones.getTrigger().getValue().getTrigger());

        // what the engine hears is published for the watchers, with the key
        TriggerSound.toMicrophone(TriggerSound.transmit("2.1.1"));
        String published = await(() -> watched, list -> !list.isEmpty(), 10_000).get(0);
        assertTrue(published, published.contains("\"trigger\":\"2.1.1\"") && published.contains("\"apiKey\":\"mqtt-key\""));
    }

    @Test
    public void dryRunOnlyLogsTheTriggersItHears() throws Exception {
        start("mqtt-dry-key");

        List<String> triggers = new ArrayList<>();
        tones.getTrigger().observeForever(tone -> triggers.add(tone.getTrigger()));
        publish(System.currentTimeMillis(), 0, "2.1.1", true);
        // Logged as heard, yet the checks below show it never became a tone and nothing was
        // published.
        await(this::heardOverMqtt, heard -> heard == 1, 10_000);
        TriggerSound.toMicrophone(TriggerSound.transmit("2.1.2"));
        awaitTone("2.1.2");
        assertFalse(triggers.contains("2.1.1"));
        // The list is still empty after waiting the full second; the value await returns is the
        // list as it stands at the timeout.
        assertTrue(await(() -> watched, list -> !list.isEmpty(), 1_000).isEmpty());
    }

    @Test
    public void aTopicSubscribedWhileTheConnectionIsLostIsSubscribedOnReconnect() throws Exception {
        start("mqtt-key");
        MqttRepository repository = new MqttRepository(activity.get());
        // The repository's client field is private, so it is read by reflection.
        MqttAndroidClient client = ReflectionHelpers.getField(repository, "client");
        assertTrue(await(client::isConnected, connected -> connected, 10_000));

        // another connection under the client's id drops it; the subscription waits for the reconnect
        MqttClient other = new MqttClient("tcp://127.0.0.1:1883", client.getClientId(), new MemoryPersistence());
        other.connect();
        assertFalse(await(client::isConnected, connected -> !connected, 10_000));
        List<String> heard = new CopyOnWriteArrayList<>();
        // Subscribed while disconnected, so the repository has to hold the subscription and make
        // it once it reconnects.
        repository.subscribe("cue-test/late", (topic, payload) -> heard.add(payload));
        try {
            // This may throw when the broker has already dropped this connection in favour of the
            // client's reconnect.
            other.disconnect();
        } catch (MqttException alreadyDropped) {
            // the client's reconnect came first
        }
        other.close();
        assertTrue(await(client::isConnected, connected -> connected, 15_000));

        // A non-retained message that arrives before the subscription exists is lost, so it is
        // published again on each poll until one is heard.
        CueTestSupport.await(() -> {
            try {
                broker.publish("cue-test/late", "hello".getBytes(), 1, false);
            } catch (MqttException e) {
                throw new AssertionError(e);
            }
            return heard;
        }, list -> !list.isEmpty(), 10_000);
        assertEquals("hello", heard.get(0));
    }
}
