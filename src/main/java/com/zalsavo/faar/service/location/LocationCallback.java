package com.zalsavo.faar.service.location;

import com.zalsavo.faar.service.location.timing.TimingConfig;

import java.util.List;

/** Takes part in a location session: told of its start and stop, and asked whether sampled locations go on. */
public interface LocationCallback {
    void onSessionStart(TimingConfig config);

    /** @return whether the sampled locations go on to be reported */
    boolean filterLocations(TimingConfig config, List<LocationSample> locations);

    void onSessionStop(TimingConfig config);
}
