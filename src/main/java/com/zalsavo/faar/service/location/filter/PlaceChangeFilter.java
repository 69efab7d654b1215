/*
 * Defers a delegate's evaluation until place definitions change: a non-empty update sets a pending
 * flag and asks the controller to refresh, and the next filterLocations call clears the flag and
 * returns the delegate's verdict. With nothing pending, every batch passes. When debug is on and
 * device logging is enabled, both steps write the same line to the PLACE event log.
 */
package com.zalsavo.faar.service.location.filter;

import com.ralrelix.internal.persistance.DeviceServices;
import com.ralrelix.internal.util.DebugSettings;
import com.ralrelix.logging.EventLogger;
import com.ralrelix.logging.EventLoggerFactory;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.location.LocationCallback;
import com.zalsavo.faar.service.location.LocationController;
import com.zalsavo.faar.service.location.LocationSample;
import com.zalsavo.faar.service.location.timing.TimingConfig;
import com.zalsavo.faar.service.places.PlaceUpdateListener;

import java.util.List;

public class PlaceChangeFilter implements PlaceUpdateListener, LocationCallback {
    private static final Logger log = LoggerFactory.getLogger(PlaceChangeFilter.class.getName());
    private static final EventLogger placeLog = EventLoggerFactory.getLogger("PLACE");

    private final FilterDelegate delegate;
    /**
     * Read once from DebugSettings at construction, so later changes to it are not seen. Logging
     * also checks settings.isLoggingEnabled() on each call.
     */
    private final boolean debugEnabled;
    private final DeviceServices settings;
    private boolean placesChanged = false;

    public LocationController controller;

    public PlaceChangeFilter(FilterDelegate delegate, DebugSettings config, DeviceServices settings) {
        this.delegate = delegate;
        debugEnabled = config.enabled;
        this.settings = settings;
    }

    @Override
    public final void onPlacesUpdated(List<OrganizationPlace> orgs) {
        // A null or empty list is ignored, with no flag and no refresh.
        if (orgs != null && orgs.size() > 0) {
            if (debugEnabled && settings.isLoggingEnabled()) {
                placeLog.log("Place definitions were updated");
            }
            placesChanged = true;
            // controller must be assigned before the first non-empty update arrives.
            controller.refresh();
        }
    }

    @Override
    public final boolean filterLocations(TimingConfig config, List<LocationSample> pos) {
        if (placesChanged) {
            if (debugEnabled && settings.isLoggingEnabled()) {
                placeLog.log("Place definitions were updated");
            }
            placesChanged = false;
            return delegate.evaluate(config, pos);
        }
        return true;
    }

    @Override
    public final void onSessionStart(TimingConfig config) {
        // no-op
    }

    @Override
    public final void onSessionStop(TimingConfig config) {
        // no-op
    }
}
