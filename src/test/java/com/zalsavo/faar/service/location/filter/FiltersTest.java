/*
 * Exercises the location filters one at a time. Each filter is built with hand-made collaborators,
 * fed events such as place changes or place lists, and then asked through filterLocations whether
 * to pass the locations on. The delegate and controller fields append to the shared calls list, so
 * a test can check which of refresh and evaluate happened and in what order. JUnit makes a fresh
 * instance for each test, so the list starts empty each time.
 */
package com.zalsavo.faar.service.location.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ralrelix.android.util.JobScheduler;
import com.ralrelix.internal.persistance.DeviceServices;
import com.ralrelix.internal.util.DebugSettings;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.location.LocationController;
import com.zalsavo.faar.service.location.PlaceSnapshot;
import com.zalsavo.faar.service.location.sensors.impl.SensorCache;
import com.zalsavo.faar.service.location.sensors.impl.SensorTuning;
import com.zalsavo.faar.service.location.timing.DefaultTimingConfig;
import com.zalsavo.faar.service.location.timing.TimingConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    private final TimingConfig config = new DefaultTimingConfig();
    private final List<String> calls = new ArrayList<>();
    /**
     * Records "evaluate" and always answers false, since ArrayList.add returns true and true &&
     * false is false.
     */
    private final FilterDelegate delegate = (c, locations) -> calls.add("evaluate") && false;
    /**
     * Records each refresh; interval factors are ignored here.
     */
    private final LocationController controller = new LocationController() {
        @Override
        public void refresh() {
            calls.add("refresh");
        }

        @Override
        public void setIntervalFactor(double factor) {
        }
    };

    @Test
    public void defaultTimingSamplesAndReportsEveryMinute() {
        assertEquals(60, config.getSampleIntervalSeconds());
        assertEquals(60, config.getReportIntervalSeconds());
    }

    @Test
    public void distanceFilterPassesMovingDevicesAndChangedSensorsOnly() {
        // The supplier hands back this same list, so beacons added later change what the filter
        // sees on its next call.
        List<Object> samples = new ArrayList<>(List.of("beacon-1"));
        int[] stillness = {10};
        JobScheduler clock = new JobScheduler(Looper.getMainLooper());
        // The distance function always answers 5 metres, and the stillness function answers the 10
        // held in stillness[0].
        DistanceFilter filter = new DistanceFilter(() -> samples, new SensorCache(clock), new SensorTuning(0),
                (from, to) -> 5f, c -> stillness[0], clock);

        // no distance known yet and the device moves
        assertTrue(filter.filterLocations(config, List.of()));
        PlaceSnapshot place = new PlaceSnapshot() { };
        filter.onPlaceChanged(place);
        filter.onPlaceChanged(place);
        // 5 m from the last place: the sensors decide
        assertTrue(filter.filterLocations(config, List.of()));
        // With the samples unchanged, a second pass is refused; adding beacon-2 below lets exactly
        // one more through.
        assertFalse(filter.filterLocations(config, List.of()));
        samples.add("beacon-2");
        assertTrue(filter.filterLocations(config, List.of()));
        assertFalse(filter.filterLocations(config, List.of()));
    }

    @Test
    public void placeChangeFilterRefreshesAndEvaluatesOnceAfterPlacesUpdated() {
        DebugSettings debug = new DebugSettings();
        debug.enabled = true;
        PlaceChangeFilter filter = new PlaceChangeFilter(delegate,
                debug, new DeviceServices(RuntimeEnvironment.getApplication().getSharedPreferences("sdk", 0)));
        filter.controller = controller;

        // An empty place list records nothing and leaves the filter passing.
        filter.onPlacesUpdated(List.of());
        assertTrue(filter.filterLocations(config, List.of()));
        // A non-empty list makes the next call refresh the controller and return the delegate's
        // false; the call after that passes again.
        filter.onPlacesUpdated(List.of(new OrganizationPlace()));
        assertFalse(filter.filterLocations(config, List.of()));
        assertTrue(filter.filterLocations(config, List.of()));
        assertEquals(List.of("refresh", "evaluate"), calls);
    }

    @Test
    public void changeGatedFilterAndStillnessCheck() {
        ChangeGatedFilter gated = new ChangeGatedFilter(delegate);
        gated.controller = controller;
        // Before any place change the gate passes without touching the controller or the delegate.
        assertTrue(gated.filterLocations(config, List.of()));
        assertEquals(List.of(), calls);
        // a changed place refreshes the sampling and has the next locations evaluated, once
        gated.onPlaceChanged(new PlaceSnapshot() { });
        assertFalse(gated.filterLocations(config, List.of()));
        assertTrue(gated.filterLocations(config, List.of()));
        assertEquals(List.of("refresh", "evaluate"), calls);

        List<Object> samples = new ArrayList<>();
        // The score is expected at 1 with no sensor samples and at 0 once one is present.
        StillnessCheck check = new StillnessCheck(() -> samples);
        assertEquals(1, check.stillnessScore());
        samples.add("beacon-1");
        assertEquals(0, check.stillnessScore());
    }
}
