/*
 * Each startSession call starts one session with a clock fixed at a given UTC hour and a supplier
 * saying whether the device is active. Every interval factor the filter sets is collected into
 * factors. The test expects 1.5 for an inactive device at 23:00 and 05:00, and no factor at 06:00,
 * at 21:00, or for an active device at 23:00.
 */
package com.zalsavo.faar.service.location.schedule;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.ralrelix.android.util.JobScheduler;
import com.zalsavo.faar.service.location.LocationController;
import com.zalsavo.faar.service.location.timing.DefaultTimingConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class QuietHoursFilterTest {
    private final List<Double> factors = new ArrayList<>();

    private void startSession(int hourUtc, boolean active) {
        JobScheduler clock = new JobScheduler(Looper.getMainLooper()) {
            @Override
            public long currentTimeMillis() {
                // Hour 23 gives 82,800,000 ms, which reads as 23:00 in UTC.
                return hourUtc * 3600_000L;
            }

            @Override
            public TimeZone getTimeZone() {
                // Fixing the zone to UTC keeps the hour the filter sees equal to hourUtc on any
                // machine.
                return TimeZone.getTimeZone("UTC");
            }
        };
        QuietHoursFilter filter = new QuietHoursFilter(clock, () -> active);
        filter.controller = new LocationController() {
            @Override
            public void refresh() {
            }

            @Override
            public void setIntervalFactor(double factor) {
                factors.add(factor);
            }
        };
        filter.onSessionStart(new DefaultTimingConfig());
    }

    @Test
    public void inactiveDeviceSamplesSlowerOvernightOnly() {
        startSession(23, false);
        startSession(5, false);
        assertEquals(List.of(1.5, 1.5), factors);

        startSession(6, false);
        startSession(21, false);
        startSession(23, true);
        assertEquals(2, factors.size());
    }
}
