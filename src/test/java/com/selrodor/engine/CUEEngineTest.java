/*
 * Exercises the CUEEngine singleton under Robolectric: setup against the microphone permission,
 * hearing triggers played into a shadow AudioRecord, starting the recording again after a failed
 * read, transmitting, and the ID, config and payloads it answers after setup. Every test shares
 * the one instance, so tearDown turns transmitting off, drops the receiver callback, releases the
 * engine and removes any audio source before the next test. Trigger sounds come from TriggerSound,
 * which makes the engine itself transmit and captures what it writes to the speaker.
 */
package com.selrodor.engine;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioRecord;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class CUEEngineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CUEEngine engine = CUEEngine.getInstance();

    @After
    public void tearDown() {
        engine.setTransmittingEnabled(false);
        engine.setReceiverCallback(null);
        engine.release();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void setupNeedsTheMicrophonePermission() {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        // Setup reports SUCCESS and readiness only while RECORD_AUDIO is granted. Denying it
        // afterwards makes a second setup fail and clears readiness.
        assertEquals(CUEEngine.SUCCESS, engine.setupWithAPIKey(app, "key"));
        assertTrue(engine.isReady());

        shadowOf(app).denyPermissions(RECORD_AUDIO);
        assertEquals(CUEEngine.ERROR_PERMISSION_NOT_GRANTED, engine.setupWithAPIKey(app, "key"));
        assertFalse(engine.isReady());
    }

    @Test
    public void triggersHeardByTheMicrophoneReachTheReceiverCallback() throws Exception {
        // Both sounds come from the engine's own transmitter before the callback and setup below.
        // They are then queued back to back for the microphone, followed by silence.
        TriggerSound.toMicrophone(TriggerSound.transmit("1.2.3"), TriggerSound.transmit("4.5.6"));
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        engine.setReceiverCallback(heard::add);
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        assertEquals(CUEEngine.SUCCESS, engine.setupWithAPIKey(app, "key"));

        engine.startListening();

        for (String indices : new String[]{"1.2.3", "4.5.6"}) {
            // poll waits up to 10 s for each detection, and the two triggers must arrive in the
            // order they were played.
            CUETrigger trigger = CUETrigger.parse(heard.poll(10, TimeUnit.SECONDS));
            assertEquals(CUETrigger.MODE_TRIGGER, trigger.getMode());
            assertEquals(indices, trigger.getRawIndices());
        }
    }

    @Test
    public void listeningStartsAgainAfterAFailedReadAndTheReleaseEndsTheRecordingThread() throws Exception {
        List<Thread> readers = new CopyOnWriteArrayList<>();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                readers.add(Thread.currentThread());
                // Every read fails, so each recording attempt ends at once. The recorded threads
                // show whether reading started again.
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        assertEquals(CUEEngine.SUCCESS, engine.setupWithAPIKey(app, "key"));

        // Calls startListening every 50 ms until two reads have been seen or 5 s of real time have
        // passed.
        for (long end = System.currentTimeMillis() + 5_000; readers.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            engine.startListening();
        }
        assertTrue(readers.size() >= 2);
        engine.release();
        // After release, the first reading thread must end within 5 s.
        readers.get(0).join(5_000);
        assertFalse(readers.get(0).isAlive());
    }

    @Test
    public void queueingTransmitsOnlyWhenEnabled() throws Exception {
        // Before transmitting is enabled, queueing throws rather than returning an error code.
        assertThrows(IllegalStateException.class, () -> engine.queueTrigger("1.2.3"));

        short[] sound = TriggerSound.transmit("1.2.3");
        int loudest = 0;
        for (short sample : sound) loudest = Math.max(loudest, Math.abs(sample));
        // TriggerSound enables transmitting only for its own call and writes real output, so the
        // loudest sample of the captured sound must pass 1000.
        assertTrue(loudest > 1000);

        engine.setTransmittingEnabled(true);
        // With transmitting on, a bad symbol comes back as an error code instead of an exception.
        assertEquals(CUEEngineError.SYMBOL_NOT_A_NUMBER, engine.queueTrigger("1.x.3"));
    }

    @Test
    public void engineAnswersItsIdConfigAndPayloadsFromItsSetup() throws Exception {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        assertEquals(CUEEngine.SUCCESS, engine.setupWithAPIKeyAndConfig(app, "key", "{\"mode\": \"basic\"}"));
        String id = engine.getEngineDeviceId();
        assertEquals(36, id.length());
        // The device ID is 36 characters long and stays the same across calls.
        assertEquals(id, engine.getEngineDeviceId());
        JSONObject config = new JSONObject(engine.getConfig());
        assertEquals("basic", config.getString("mode"));
        // Only the mode was passed in the config, yet the config the engine returns also reports
        // three symbols.
        assertEquals(3, config.getInt("numberOfSymbols"));

        engine.refreshPayloads(null);
        // The default generation is set on the shared engine, so the finally block puts 2 back for
        // later tests.
        engine.setDefaultGeneration(3);
        try {
            JSONObject payload = engine.getPayload("1.2.3");
            assertEquals(3, payload.getInt("generation"));
            CUETrigger trigger = CUETrigger.parse(payload.toString());
            assertEquals(CUETrigger.MODE_TRIGGER, trigger.getMode());
            assertEquals("1.2.3", trigger.getRawIndices());
            // Six indices make a multi-trigger. Two indices, or an index that is not a number, are
            // refused.
            assertEquals(CUETrigger.MODE_MULTI_TRIGGER, CUETrigger.parse(engine.getPayload("1.2.3.4.5.6").toString()).getMode());
            assertThrows(IllegalArgumentException.class, () -> engine.getPayload("1.2"));
            assertThrows(IllegalArgumentException.class, () -> engine.getPayload("1.x.3"));
        } finally {
            engine.setDefaultGeneration(2);
        }
    }

    @Test
    public void parseRejectsWhatIsNotATrigger() {
        assertThrows(IllegalArgumentException.class, () -> CUETrigger.parse("[1, 2, 3]"));
        // A JSON array is refused, and so is an object that has raw indices but no mode.
        assertThrows(IllegalArgumentException.class, () -> CUETrigger.parse("{\"raw-indices\": \"1.2.3\"}"));
    }
}
