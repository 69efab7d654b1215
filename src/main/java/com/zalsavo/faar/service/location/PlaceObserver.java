package com.zalsavo.faar.service.location;

/** Is told each time the device's place changes. */
public interface PlaceObserver {
    void onPlaceChanged(PlaceSnapshot snapshot);
}
