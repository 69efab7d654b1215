/*
 * Tests the CUE broadcast client and the legacy scanner with Robolectric's Bluetooth shadows.
 * scanResult builds a BLE advertisement carrying service data, wraps it in a ScanResult and fires
 * the pending intent the client registered with the scanner, then idles the main looper so the
 * result is handled. The first test checks that a repeated trigger is heard once, a record not
 * starting with "CUE" is ignored, and stop and start remove and re-register the scan. The second
 * feeds a raw record to the legacy callback and checks the parsed trigger.
 */
package com.selrodor.cuetv.broadcast.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import com.selrodor.cuetv.broadcast.receiver.ble.CUEBleTriggerListener;
import com.selrodor.cuetv.broadcast.receiver.ble.scanner.LegacyBleScanner;
import com.selrodor.cuetv.broadcast.utils.ble.CUEBleUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CUEBroadcastClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    /** The advertised bytes of a scan record carrying the given service data for 0x0001. */
    private static byte[] record(byte[] data) {
        // One advertising structure: the length byte counts the type byte, the two UUID bytes and
        // the data, hence data.length + 3, and the array is one byte longer for the length itself.
        byte[] record = new byte[data.length + 4];
        record[0] = (byte) (data.length + 3);
        // 0x16 is the BLE type for 16-bit UUID service data; the UUID 0x0001 is stored
        // little-endian, so record[2] is 0x01 and record[3] stays zero.
        record[1] = 0x16;
        record[2] = 0x01;
        System.arraycopy(data, 0, record, 4, data.length);
        return record;
    }

    /** Delivers one scan result carrying the given service data for 0x0001, as the platform does. */
    private void scanResult(byte[] data) throws Exception {
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(record(data)), -60, 0);
        ArrayList<ScanResult> results = new ArrayList<>();
        results.add(result);
        // The client scans with a PendingIntent, so results reach it only by sending that intent;
        // get(0) is the single scan registered by start.
        PendingIntent intent = scanner().getActiveScans().get(0).pendingIntent();
        intent.send(context, 0, new Intent().putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void heardTriggerReachesTheListenerOnceAndScanningResumesAfterStop() throws Exception {
        // CUEBleUtils.SERVICE_UUID is the UUID the client listens for, and each heard trigger is
        // added to the list.
        CUEBroadcastClient client = CUEBroadcastClient.Companion.create(context, CUEBleUtils.SERVICE_UUID, heard::add, null);

        client.start();
        assertEquals(1, scanner().getActiveScans().size());
        // A payload of "CUE" followed by 0,1 0,2 0,3 is expected to be heard as "1.2.3".
        scanResult(new byte[] {'C', 'U', 'E', 0, 1, 0, 2, 0, 3});
        // The same payload a second time must not reach the listener again.
        scanResult(new byte[] {'C', 'U', 'E', 0, 1, 0, 2, 0, 3});
        // A payload starting with "X" instead of "CUE" is dropped.
        scanResult(new byte[] {'X', 'U', 'E', 0, 4});
        assertEquals(List.of("1.2.3"), heard);

        client.stop();
        assertEquals(0, scanner().getActiveScans().size());
        // Starting after a stop registers a fresh scan.
        client.start();
        assertEquals(1, scanner().getActiveScans().size());
    }

    @Test
    public void legacyScannerHandsTheParsedRecordOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter must be enabled for the legacy start to register its callback.
        shadowOf(adapter).setEnabled(true);
        new LegacyBleScanner(new CUEBleTriggerListener(CUEBleUtils.SERVICE_UUID, heard::add)).start();

        // The legacy path passes the raw record bytes straight to onLeScan;
        // getSingleLeScanCallback returns the callback that start registered.
        shadowOf(adapter).getSingleLeScanCallback()
                .onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, record(new byte[] {'C', 'U', 'E', 0, 4, 0, 5, 0, 6}));
        assertEquals(List.of("4.5.6"), heard);
    }
}
