/*
 * Gates a delegate's evaluation on place changes: onPlaceChanged sets a flag and asks the
 * controller to refresh, and the next filterLocations call clears the flag and returns the
 * delegate's verdict. Calls with no pending change pass every batch, and session start and stop do
 * nothing.
 */
package com.zalsavo.faar.service.location.filter;

import com.zalsavo.faar.service.location.LocationCallback;
import com.zalsavo.faar.service.location.LocationController;
import com.zalsavo.faar.service.location.LocationSample;
import com.zalsavo.faar.service.location.PlaceObserver;
import com.zalsavo.faar.service.location.PlaceSnapshot;
import com.zalsavo.faar.service.location.timing.TimingConfig;

import java.util.List;

public final class ChangeGatedFilter implements PlaceObserver, LocationCallback {
    private final FilterDelegate delegate;
    /**
     * Must be assigned before the first onPlaceChanged call, since that method calls refresh on it
     * directly.
     */
    public LocationController controller;
    private boolean changed;

    public ChangeGatedFilter(FilterDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onPlaceChanged(PlaceSnapshot snapshot) {
        changed = true;
        controller.refresh();
    }

    @Override
    public final boolean filterLocations(TimingConfig config, List<LocationSample> pos) {
        if (changed) {
            // Cleared before evaluating, so only one batch per change reaches the delegate.
            changed = false;
            return delegate.evaluate(config, pos);
        }
        return true;
    }

    @Override
    public final void onSessionStart(TimingConfig config) { }

    @Override
    public final void onSessionStop(TimingConfig config) { }
}
