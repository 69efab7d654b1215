package com.zalsavo.faar.service.location.distance;

import com.zalsavo.faar.service.location.PlaceSnapshot;

/** Measures the distance between two places, in meters. */
public interface DistanceModel {
    float distanceBetween(PlaceSnapshot from, PlaceSnapshot to);
}
