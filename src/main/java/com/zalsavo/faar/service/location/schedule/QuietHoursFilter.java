/*
 * At session start, raises the controller's interval factor to 1.5 when the device is inactive and
 * the local hour, taken from the scheduler's clock and time zone, is overnight. It never rejects a
 * batch and does nothing at session stop.
 */
package com.zalsavo.faar.service.location.schedule;

import com.ralrelix.android.util.JobScheduler;
import com.zalsavo.faar.service.location.LocationCallback;
import com.zalsavo.faar.service.location.LocationController;
import com.zalsavo.faar.service.location.LocationSample;
import com.zalsavo.faar.service.location.sensors.DeviceState;
import com.zalsavo.faar.service.location.timing.TimingConfig;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public final class QuietHoursFilter implements LocationCallback {

    private final JobScheduler clock;
    private final DeviceState deviceState;

    public LocationController controller;

    public QuietHoursFilter(JobScheduler clock, DeviceState deviceState) {
        this.clock = clock;
        this.deviceState = deviceState;
    }

    @Override
    public final void onSessionStart(TimingConfig config) {
        if (!deviceState.isActive()) {
            Calendar cal = new GregorianCalendar(clock.getTimeZone());
            cal.setTimeInMillis(clock.currentTimeMillis());
            // HOUR_OF_DAY is 0-23 in the scheduler's zone. For example, 23:30 gives 23 and 05:59
            // gives 5, both overnight, while 06:00 gives 6 and is not.
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            // outside 06:00-22:00
            boolean isOvernight = hour >= 22 || hour < 6;
            if (isOvernight) {
                // An active device or a daytime hour leaves the factor untouched.
                controller.setIntervalFactor(1.5);
            }
        }
    }

    @Override
    public final boolean filterLocations(TimingConfig config, List<LocationSample> pos) {
        return true;
    }

    @Override
    public final void onSessionStop(TimingConfig config) {

    }
}
