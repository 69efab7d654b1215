/*
 * Drives BLE triggers through CUEBroadcastLifecycle and CUEBleBroadcastReceiver under Robolectric,
 * doing the platform's part by hand. Scan results are sent to the PendingIntent of the latest
 * scan, the advertised payload is read back from a shadow, and the background job is run directly.
 * A foreground trigger should reach a registered ToneReceiver and be advertised again, while a
 * background one should become a notification that opens CUEActivity. Repeated scan broadcasts
 * should register only one Bluetooth state receiver.
 */
package com.selrodor.live.broadcast;

import static com.selrodor.live.CueTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selrodor.cuetv.broadcast.receiver.ble.scanner.CUEBleScannerReceiver;
import com.selrodor.cuetv.broadcast.service.CUEBroadcastServiceTest;
import com.selrodor.cuetv.broadcast.utils.ble.CUEBleUtils;
import com.selrodor.live.CueTestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

/** Triggers heard over BLE while the app is in the foreground, then in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CUEBroadcastServiceTest.AdvertiserShadow.class)
public class CUEBroadcastLifecycleTest {
    /**
     * The service data sent in each scan result, and the payload the advertiser is expected to
     * repeat in the foreground.
     */
    public static final byte[] UPN_TRIGGER = {'C', 'U', 'E', 0, 2, 0, 4, 0, 1};

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> forwarded = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        CueTestSupport.startServer();
    }

    @Before
    public void setUp() {
        // the local broadcast manager is one per process: none of the tone receivers of earlier tests
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Delivers a scan result with the service data to the latest scan, as the platform does. */
    public static void scanResult(byte[] data) throws Exception {
        // Builds one advertising structure: a length byte counting everything after it, the AD
        // type, two bytes of 16-bit service UUID (low byte first, record[3] left zero), then the
        // data. For the 9-byte trigger the record is 13 bytes and record[0] is 12.
        byte[] record = new byte[data.length + 4];
        record[0] = (byte) (data.length + 3);
        record[1] = 0x16;
        record[2] = 0x01;
        System.arraycopy(data, 0, record, 4, data.length);
        ArrayList<ScanResult> results = new ArrayList<>();
        results.add(new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(record), -60, 0));
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // Only the most recently started scan receives the result, through the PendingIntent it
        // registered, with the results under the platform's list extra.
        scanner.getActiveScans().get(scanner.getActiveScans().size() - 1).pendingIntent()
                .send(RuntimeEnvironment.getApplication(), 0, new Intent().putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results));
    }

    private byte[] advertised() {
        CUEBroadcastServiceTest.AdvertiserShadow shadow =
                Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
        // Null when nothing has been advertised; otherwise the advertised service data under the
        // app's service UUID.
        return shadow.data == null ? null : shadow.data.getServiceData().get(ParcelUuid.fromString(CUEBleUtils.SERVICE_UUID));
    }

    @Test
    public void upnTriggerIsRelayedAndForwardedInTheForegroundAndNotifiedInTheBackground() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ToneReceiver screen = new ToneReceiver() {
            @Override
            protected void onToneReceived(@NonNull String tone) {
                forwarded.add(tone);
            }
        };
        screen.register(app);
        // Starting this provider sets up the process lifecycle owner, which is how the app's
        // foreground and background states become observable here.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class); // as the app's start does
        new CUEBroadcastLifecycle(app).startObserving();
        // Creating, starting and resuming an activity puts the process in the foreground before
        // the first trigger.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

        scanResult(UPN_TRIGGER);
        assertEquals(List.of("2.4.1"), await(() -> forwarded, list -> !list.isEmpty(), 10_000));
        assertArrayEquals(UPN_TRIGGER, advertised());

        // in the background the broadcast job listens; with no screen to take the trigger it is notified
        screen.unregister(app);
        activity.pause().stop();
        // The process lifecycle reports the stop only after a short delay, so the looper is
        // advanced a full second before the background state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // In the background the app itself keeps no scan running, so the next trigger can only
        // arrive through the scheduled job.
        assertEquals(0, scanner.getActiveScans().size());
        // Runs the first pending job the way the scheduler would, which starts a new scan that the
        // next scanResult reaches.
        CueTestSupport.runJob(CueTestSupport.pendingJobs().get(0));
        scanResult(UPN_TRIGGER);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification notification = await(() -> shadowOf(notifications).getAllNotifications(), list -> !list.isEmpty(), 10_000).get(0);
        assertEquals("Welcome to the stadium", shadowOf(notification).getContentTitle());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.selrodor.live.CUEActivity", opens.getComponent().getClassName());
        assertEquals("2.4.1", opens.getStringExtra("arg:trigger"));
    }

    private int bluetoothStateReceivers() {
        // Counts registered receivers whose filter includes the adapter state action, so the test
        // can compare the count before and after the scan broadcasts.
        return (int) shadowOf(app).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.getIntentFilter().hasAction(BluetoothAdapter.ACTION_STATE_CHANGED)).count();
    }

    @Test
    public void scanReceiverSetsItsRelayUpOnce() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        new CUEBleBroadcastReceiver().register(app);
        int before = bluetoothStateReceivers();
        for (int i = 0; i < 2; i++) {
            // The package is set so the broadcast goes only to this app's receivers, and idling
            // after each send lets the receiver run before the next one.
            app.sendBroadcast(new Intent(CUEBleScannerReceiver.ACTION_BLE_SCAN).setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two scan broadcasts must add exactly one state receiver, so the second must not set the
        // relay up again.
        assertEquals(before + 1, bluetoothStateReceivers());
    }
}
