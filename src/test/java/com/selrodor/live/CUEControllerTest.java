/*
 * Checks CUEController against the shared CUEEngine singleton under Robolectric. Whether the
 * engine listens should follow the activity's start and stop, the microphone grant and the mode,
 * and fetchCueTheme should call back once its data has loaded. Each test builds a
 * FragmentActivity, hands it to a controller whose permission callback records every array it asks
 * for, and drives the lifecycle itself. Because the engine outlives each test, tearDown puts the
 * microphone recorder factory back and releases the engine.
 */
package com.selrodor.live;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.selrodor.engine.CUEEngine;
import com.selrodor.engine.audio.AudioDataReceivedListener;
import com.selrodor.engine.audio.MicAudioRecorderFactory;
import com.selrodor.engine.audio.Recorder;
import com.selrodor.live.viewmodel.CUEDataViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CUEControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One engine instance serves every test in the process, so whatever a test leaves in it
     * carries over unless tearDown resets it.
     */
    private final CUEEngine engine = CUEEngine.getInstance();
    /**
     * Each String array the controller passes to its permission callback, in the order asked.
     */
    private final List<String[]> requests = new ArrayList<>();
    private ActivityController<FragmentActivity> activity;
    private CUEController controller;

    @Before
    public void setUp() throws Exception {
        // The server is created only on the first call, so later tests reuse the running one.
        CueTestSupport.startServer();
        CueTestSupport.withoutMqttService();
        // The activity is created but not started: startController builds the controller first and
        // only then starts the owner, and the tests expect listening to begin with that start.
        activity = Robolectric.buildActivity(FragmentActivity.class).create();
    }

    @After
    public void tearDown() {
        activity.destroy();
        // Undoes the counting factory that the demo test registers under the same type, so later
        // tests set up a real microphone recorder.
        engine.registerFactory(new MicAudioRecorderFactory());
        engine.release();
    }

    private void startController() {
        controller = new CUEController(activity.get(), requests::add, "client-key");
        activity.start();
    }

    @Test
    public void listensBetweenStartAndStopWithTheMicrophoneGrant() {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        startController();
        assertTrue(engine.isListening());

        activity.stop();
        assertFalse(engine.isListening());
        // stopped, it stays so when the mode changes
        assertFalse(controller.isListening());
        // Switching mode after a stop must not start listening again.
        controller.setMode(CUEController.MODE_DEMO);
        assertFalse(engine.isListening());
    }

    @Test
    public void demoModeSetBeforeTheOwnerIsCreatedSetsTheEngineUp() {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        ActivityController<FragmentActivity> notCreated = Robolectric.buildActivity(FragmentActivity.class);
        CUEController early = new CUEController(notCreated.get(), requests::add, "client-key");

        // The mode is set while the owner has not been created yet, and the engine is still
        // expected to be ready at once.
        early.setMode(CUEController.MODE_DEMO);
        assertTrue(engine.isReady());
        notCreated.create().destroy();
    }

    @Test
    public void withoutTheGrantNothingListensAndThePermissionsAreAsked() {
        shadowOf(app).denyPermissions(RECORD_AUDIO);
        startController();
        assertFalse(engine.isListening());

        controller.setMode(CUEController.MODE_DEMO);
        assertFalse(engine.isListening());
        // Starting and then setting the mode together yield a single request, with RECORD_AUDIO
        // first in its array.
        assertEquals(1, requests.size());
        assertEquals(RECORD_AUDIO, requests.get(0)[0]);
    }

    @Test
    public void demoModeSetsTheEngineUpAgainAndKeepsListening() throws Exception {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        startController();
        // Runs the main looper for up to 10 seconds until the view model holds cue data, so the
        // mode switch below happens after the data has loaded.
        CueTestSupport.await(new ViewModelProvider(activity.get()).get(CUEDataViewModel.class).getCueData()::getValue,
                Objects::nonNull, 10_000);
        List<String> setups = new ArrayList<>();
        // Registers a factory of the same "mic" type that counts each recorder set up before
        // delegating to the real microphone factory.
        engine.registerFactory(new Recorder.Factory() {
            @NonNull
            @Override
            public String getType() {
                return "mic";
            }

            @Override
            public Recorder newInstance(@NonNull Context context, @NonNull AudioDataReceivedListener listener) {
                setups.add("setup");
                return new MicAudioRecorderFactory().newInstance(context, listener);
            }
        });

        controller.setMode(CUEController.MODE_DEMO);
        assertEquals(1, setups.size());
        assertTrue(engine.isListening());
        // Setting the mode it is already in must not build a second recorder, so the count stays
        // 1.
        controller.setMode(CUEController.MODE_DEMO);
        assertEquals(1, setups.size());
    }

    @Test
    public void fetchCueThemeCallsBackOnceTheDataHasLoaded() throws Exception {
        List<String> ready = new ArrayList<>();
        CUEController.fetchCueTheme(app, "client-key", ready::add);
        CueTestSupport.await(() -> ready, list -> !list.isEmpty(), 10_000);
        // The predicate never passes, so this just runs the looper for 300 ms to catch any extra
        // callback before the count is checked.
        CueTestSupport.await(() -> ready, list -> false, 300);
        assertArrayEquals(new String[]{"client-key"}, ready.toArray());

        // without a key the configured one is fetched
        CUEController.fetchCueTheme(app, null, ready::add);
        CueTestSupport.await(() -> ready, list -> list.size() == 2, 10_000);
    }
}
