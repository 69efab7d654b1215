package com.zalsavo.faar.service.location.filter;

import com.zalsavo.faar.service.location.LocationSample;
import com.zalsavo.faar.service.location.timing.TimingConfig;

import java.util.List;

/** Decides for a filter whether sampled locations go on, once the filter has seen a change. */
public interface FilterDelegate {
    boolean evaluate(TimingConfig config, List<LocationSample> locations);
}
