package com.zalsavo.faar.service.location;

/** Drives location sampling: refreshes it, and stretches its intervals by a factor. */
public interface LocationController {
    void refresh();

    void setIntervalFactor(double factor);
}
