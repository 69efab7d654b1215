/*
 * Checks that a trigger reaches the tone view model by each route it can take: heard by the engine
 * through the microphone, sent as a local broadcast, or passed in as a deeplink. It also checks
 * that the data's demo triggers are marked as demos. setUp builds an activity with the MQTT
 * service off and the microphone permission granted, and attaches a controller. It then starts the
 * activity, takes the data and tone view models from it and waits for the data. tearDown releases
 * the engine singleton and clears the shadow audio source, so the next test starts from silence.
 */
package com.selrodor.live.viewmodel;

import static android.Manifest.permission.RECORD_AUDIO;
import static com.selrodor.live.CueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.selrodor.engine.CUEEngine;
import com.selrodor.engine.TriggerSound;
import com.selrodor.live.CUEController;
import com.selrodor.live.CueTestSupport;
import com.selrodor.live.broadcast.ToneReceiver;
import com.selrodor.live.model.CUETone;

import java.util.Objects;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/** Triggers from each source reach the tone view model as the controller and the screen join them. */
@RunWith(RobolectricTestRunner.class)
public class CUEToneViewModelTest {
    private ActivityController<FragmentActivity> activity;
    private CUEDataViewModel data;
    private CUEToneViewModel tones;

    @BeforeClass
    public static void startServer() throws Exception {
        CueTestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        // Created but not yet started, so the controller below is attached before the activity
        // starts.
        activity = Robolectric.buildActivity(FragmentActivity.class).create();
        CueTestSupport.withoutMqttService();
        // Granted up front so the engine can record without a permission request.
        shadowOf(activity.get().getApplication()).grantPermissions(RECORD_AUDIO);
        new CUEController(activity.get(), permissions -> {}, "client-key");
        activity.start();
        data = new ViewModelProvider(activity.get()).get(CUEDataViewModel.class);
        // The factory hands the data view model to the tone view model, which resolves triggers
        // against its data.
        tones = new ViewModelProvider(activity.get(), new CUEViewModelFactory(data)).get(CUEToneViewModel.class);
        // The checks below expect triggers to map to services, so they wait for the data first.
        await(data.getCueData()::getValue, Objects::nonNull, 10_000);
    }

    @After
    public void tearDown() {
        activity.stop().destroy();
        CUEEngine.getInstance().release();
        ShadowAudioRecord.clearSource();
    }

    private CUETone awaitTone(Predicate<CUETone> done) throws InterruptedException {
        // Skips null and earlier tones until a tone that matches the predicate appears.
        return await(tones.getTrigger()::getValue, tone -> tone != null && done.test(tone), 10_000);
    }

    private static Predicate<CUETone> service(int type, int id) {
        return tone -> tone.getType() == type && tone.getId() == id;
    }

    @Test
    public void triggersFromEachSourceStartTheirService() throws Exception {
        // heard by the engine through the microphone
        TriggerSound.toMicrophone(TriggerSound.transmit("2.1.1"));
        assertEquals("2.1.1", awaitTone(service(CUETone.TYPE_LIGHT_SHOW, 11)).getTrigger());

        // sent with the local broadcast
        ToneReceiver.sendToneBroadcast(activity.get(), "2.3.1");
        assertEquals("2.3.1", awaitTone(service(CUETone.TYPE_TRIVIA, 31)).getTrigger());

        // a deeplink trigger, as the screen passes it on
        tones.processTone("2.2.1");
        assertFalse(awaitTone(service(CUETone.TYPE_SELFIE_CAM, 21)).isDemo());

        // an unknown trigger starts nothing
        tones.processTone("9.9.9");
        assertEquals(CUETone.TYPE_NONE, awaitTone(tone -> tone.getTrigger().equals("9.9.9")).getType());

        // new data brings back the last trigger of a running service
        data.loadData(true);
        // 2.2.1 is the last trigger that started a service, since 9.9.9 started none, so a reload
        // of the data emits it again.
        assertEquals("2.2.1", awaitTone(service(CUETone.TYPE_SELFIE_CAM, 21)).getTrigger());
    }

    @Test
    public void demoTriggersOfTheDataStartTheirServiceAsDemos() throws Exception {
        // Each pair is a demo trigger and its expected type; 2, 3 and 4 match the modes that
        // DemoTriggerViewModelTest uses for the same triggers.
        String[][] demos = {{"1.1.3", "2"}, {"1.2.4", "3"}, {"1.3.4", "4"}};
        for (String[] demo : demos) {
            tones.processTone(demo[0]);
            CUETone tone = awaitTone(t -> t.getTrigger().equals(demo[0]));
            assertEquals(Integer.parseInt(demo[1]), tone.getType());
            assertTrue(tone.isDemo());
        }
    }
}
