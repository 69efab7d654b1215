package com.ralrelix.internal.beacon;

/** Storage of beacons, as the SDK's services hold it. */
public interface BeaconStorage {
}
