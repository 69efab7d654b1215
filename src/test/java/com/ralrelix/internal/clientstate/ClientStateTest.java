/*
 * Tests the client-state jobs and the collector. One test runs the monitor and send jobs on a
 * shared main-looper scheduler with a recording processor, then advances virtual time to check
 * when each job fires. The other checks that the collector reports Bluetooth state only while the
 * stored preference allows it, and that the static apply helpers copy push and advertising values
 * into a ClientStateInfo.
 */
package com.ralrelix.internal.clientstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ralrelix.android.util.JobContext;
import com.ralrelix.android.util.JobScheduler;
import com.ralrelix.internal.persistance.PersistentStore;
import com.ralrelix.internal.protocol.AdvertisingIdentifierInfo;
import com.ralrelix.internal.protocol.ClientStateInfo;
import com.ralrelix.internal.protocol.PushProperties;
import com.ralrelix.internal.systemservices.SystemServiceProvider;
import com.ralrelix.internal.util.BluetoothSettings;
import com.ralrelix.internal.util.PermissionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientStateTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("sdk", Context.MODE_PRIVATE);

    @Test
    public void jobsCheckAndSendAtTheirIntervals() {
        // The send interval of 36 hours is stored before the send job is built.
        prefs.edit().putLong(PersistentStore.CLIENT_STATE_UPLOAD_INTERVAL, Duration.ofHours(36).toMillis()).apply();
        List<String> calls = new ArrayList<>();
        // The processor only records the order of calls, so the assertions count checks and sends.
        ClientStateProcessor processor = new ClientStateProcessor() {
            @Override
            public void checkClientState() {
                calls.add("check");
            }

            @Override
            public void sendClientState() {
                calls.add("send");
            }
        };
        // Both jobs share one scheduler on the main looper, whose time the shadow controls.
        JobScheduler scheduler = new JobScheduler(Looper.getMainLooper());
        new ClientStateMonitorJob(new JobContext(app), scheduler, processor).start();
        new ClientStateSendJob(new JobContext(app), scheduler, processor, new PersistentStore(prefs)).start();

        // Idling the shadow looper advances Robolectric's virtual clock, so scheduled jobs run
        // with no real waiting; one minute short of 7 hours, nothing has fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(7).minusMinutes(1));
        assertEquals(List.of(), calls);
        // The total reaches 24 hours and 1 minute, just past the first send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(24).minusHours(7).plusMinutes(1));
        // checks at 7, 15 and 23 hours, the first send a day in
        assertEquals(List.of("check", "check", "check", "send"), calls);
        // The total is now 60 hours and 1 minute, just past the send due at 60 hours.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(36));
        // checks at 31, 39, 47 and 55 hours, the next send 36 hours after the first
        assertEquals(7, Collections.frequency(calls, "check"));
        assertEquals(2, Collections.frequency(calls, "send"));
    }

    @Test
    public void collectorReportsBluetoothStateAndAppliesPushAndAdvertisingInfo() {
        // The shadow adapter reports itself as on.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())
                .setState(BluetoothAdapter.STATE_ON);
        PersistentStore store = new PersistentStore(prefs);
        SystemServiceProvider services = new SystemServiceProvider(app, new PermissionChecker(app), new BluetoothSettings(), store);
        // Only the context, the system-service provider and the store are given; the nulls are
        // enough for getBluetoothState and the static helpers used below.
        ClientStateCollector collector = new ClientStateCollector(app, null, null, null, null, services, null, null, store, null);

        assertEquals(Integer.valueOf(BluetoothAdapter.STATE_ON), collector.getBluetoothState());
        // With the stored Bluetooth preference off, the state becomes null rather than an off
        // value.
        prefs.edit().putBoolean(PersistentStore.BLUETOOTH_PREFERENCE, false).apply();
        assertNull(collector.getBluetoothState());

        ClientStateInfo info = new ClientStateInfo();
        // An empty registration id is stored as null, not as an empty string.
        ClientStateCollector.applyPushProperties(info, new PushProperties("sender", ""));
        ClientStateCollector.applyAdvertisingInfo(info, new AdvertisingIdentifierInfo("ad-1", true));
        assertEquals("sender", info.getPushSenderId());
        assertNull(info.getPushRegistrationId());
        assertEquals("ad-1", info.getAdvertisingIdentifier());
        assertEquals(Boolean.TRUE, info.getAdvertisingTrackingEnabled());

        // A second apply overwrites every field, setting the sender id back to null; a null
        // advertising info clears both advertising fields.
        ClientStateCollector.applyPushProperties(info, new PushProperties(null, "token"));
        ClientStateCollector.applyAdvertisingInfo(info, null);
        assertNull(info.getPushSenderId());
        assertEquals("token", info.getPushRegistrationId());
        assertNull(info.getAdvertisingIdentifier());
        assertNull(info.getAdvertisingTrackingEnabled());
    }
}
