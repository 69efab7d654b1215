package com.zalsavo.faar.service.location;

/** Where the device was at one moment, as a place. */
public interface PlaceSnapshot {
}
