package com.ralrelix.internal.protocol;

/** The state of the client that is sent to the SDK's server. */
public final class ClientStateInfo {
    private String pushSenderId;
    private String pushRegistrationId;
    private String advertisingIdentifier;
    private Boolean advertisingTrackingEnabled;

    public String getPushSenderId() {
        return pushSenderId;
    }

    public void setPushSenderId(String pushSenderId) {
        this.pushSenderId = pushSenderId;
    }

    public String getPushRegistrationId() {
        return pushRegistrationId;
    }

    public void setPushRegistrationId(String pushRegistrationId) {
        this.pushRegistrationId = pushRegistrationId;
    }

    public String getAdvertisingIdentifier() {
        return advertisingIdentifier;
    }

    public void setAdvertisingIdentifier(String advertisingIdentifier) {
        this.advertisingIdentifier = advertisingIdentifier;
    }

    public Boolean getAdvertisingTrackingEnabled() {
        return advertisingTrackingEnabled;
    }

    public void setAdvertisingTrackingEnabled(Boolean advertisingTrackingEnabled) {
        this.advertisingTrackingEnabled = advertisingTrackingEnabled;
    }
}
