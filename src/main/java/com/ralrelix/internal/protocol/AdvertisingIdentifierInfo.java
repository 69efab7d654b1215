package com.ralrelix.internal.protocol;

/** The device's advertising identifier and whether ad tracking is allowed. */
public final class AdvertisingIdentifierInfo {
    private final String advertisingIdentifier;
    private final Boolean advertisingTrackingEnabled;

    public AdvertisingIdentifierInfo(String advertisingIdentifier, Boolean advertisingTrackingEnabled) {
        this.advertisingIdentifier = advertisingIdentifier;
        this.advertisingTrackingEnabled = advertisingTrackingEnabled;
    }

    public String getAdvertisingIdentifier() {
        return advertisingIdentifier;
    }

    public Boolean isAdvertisingTrackingEnabled() {
        return advertisingTrackingEnabled;
    }
}
