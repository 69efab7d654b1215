/*
 * Checks that BluetoothStateListener turns ACTION_STATE_CHANGED broadcasts, sent through the
 * application context, into on/off flags between start and stop.
 */
package com.selrodor.cuetv.broadcast.utils.ble;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BluetoothStateListenerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Boolean> reported = new ArrayList<>();

    private void stateChanged(int state) {
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // Registered receivers run on the main looper, so it is drained before anything looks at
        // what was reported.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void reportsTheAdapterTurningOnAndOff() {
        BluetoothStateListener listener = new BluetoothStateListener(context) {
            @Override
            public void onStateChanged(boolean enabled) {
                reported.add(enabled);
            }
        };

        listener.start();
        stateChanged(BluetoothAdapter.STATE_ON);
        stateChanged(BluetoothAdapter.STATE_TURNING_OFF);
        listener.stop();
        stateChanged(BluetoothAdapter.STATE_ON);

        // The leading false comes before any broadcast, so it is reported by start. TURNING_OFF
        // counts as off, and the broadcast sent after stop adds nothing.
        assertEquals(List.of(false, true, false), reported);
    }
}
