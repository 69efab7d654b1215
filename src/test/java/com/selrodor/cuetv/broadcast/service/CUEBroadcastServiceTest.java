/*
 * Checks what CUEBroadcastService advertises over BLE under Robolectric. A custom shadow of
 * BluetoothLeAdvertiser records the AdvertiseData of each set-based start, and advertised() reads
 * back the service data stored under the service UUID. Most tests first mark the device as having
 * BLE, build the service through its companion create, then broadcast directly or through the
 * callback adapter and compare the recorded bytes. The last test leaves BLE off to see create
 * fail.
 */
package com.selrodor.cuetv.broadcast.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.PeriodicAdvertisingParameters;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;

import com.selrodor.cuetv.broadcast.utils.ble.CUEBleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CUEBroadcastServiceTest.AdvertiserShadow.class)
public class CUEBroadcastServiceTest {

    /** The advertiser shadow, also keeping the data of the set-based start that the service calls. */
    @Implements(BluetoothLeAdvertiser.class)
    public static class AdvertiserShadow extends ShadowBluetoothLeAdvertiser {
        /**
         * Last advertise data passed to a set-based start. It stays null until the service starts
         * a set, so advertised() throws a NullPointerException if nothing was started.
         */
        public AdvertiseData data;

        @Implementation
        protected void startAdvertisingSet(AdvertisingSetParameters parameters, AdvertiseData advertiseData,
                AdvertiseData scanResponse, PeriodicAdvertisingParameters periodicParameters,
                AdvertiseData periodicData, int duration, int maxEvents, AdvertisingSetCallback callback) {
            data = advertiseData;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private CUEBroadcastService createWithBle() {
        // Robolectric resets the package manager for each test, so the BLE feature has to be set
        // before create, which otherwise throws (see the last test).
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        return CUEBroadcastService.Companion.create(context, CUEBleUtils.SERVICE_UUID, null);
    }

    private byte[] advertised() {
        // The shadow is pulled from the default adapter's advertiser, the one the service gets
        // from the same default adapter.
        AdvertiserShadow shadow = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
        return shadow.data.getServiceData().get(ParcelUuid.fromString(CUEBleUtils.SERVICE_UUID));
    }

    @Test
    public void broadcastAdvertisesCueAndSymbolsUnderTheServiceUuid() {
        createWithBle().broadcast(new byte[] {0, 1, 0, 2, 0, 3});

        // The payload is the three ASCII bytes of CUE followed by the symbol bytes exactly as
        // passed.
        assertArrayEquals(new byte[] {'C', 'U', 'E', 0, 1, 0, 2, 0, 3}, advertised());
    }

    @Test
    public void engineDetectionIsRelayedWithItsRawIndices() {
        new CUEBroadcastServiceCallbackAdapter(null, createWithBle()).run("{\"raw-indices\":\"7.300.2\"}");

        // Each raw index becomes two big-endian bytes: 7 gives 0,7; 300 = 1·256 + 44 gives 1,44; 2
        // gives 0,2.
        assertArrayEquals(new byte[] {'C', 'U', 'E', 0, 7, 1, 44, 0, 2}, advertised());
    }

    @Test
    public void messagesOverTheLegacyLimitAreRefusedWhereExtendedAdvertisingIsSupported() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsLeExtendedAdvertisingSupported(true);
        CUEBroadcastService service = createWithBle();

        service.broadcast(new byte[28]);
        // 28 message bytes plus the 3-byte CUE prefix give 31 bytes of service data. One byte more
        // is refused, even though extended advertising is reported as supported.
        assertEquals(31, advertised().length);
        assertThrows(IllegalArgumentException.class, () -> service.broadcast(new byte[29]));
    }

    @Test
    public void createThrowsOnADeviceWithoutBle() {
        // No BLE feature was set in this test, so create refuses the device.
        assertThrows(IllegalAccessException.class,
                () -> CUEBroadcastService.Companion.create(context, CUEBleUtils.SERVICE_UUID, null));
    }
}
