package com.zalsavo.faar.service.location.filter;

/** Scores how still the device is. */
public interface StillnessProbe {
    int stillnessScore();
}
