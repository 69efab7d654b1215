package com.ralrelix.internal.protocol;

/** The app's push sender and the registration token it got for this device, if any. */
public final class PushProperties {
    private final String senderId;
    private final String pushRegistrationId;

    public PushProperties(String senderId, String pushRegistrationId) {
        this.senderId = senderId;
        this.pushRegistrationId = pushRegistrationId;
    }

    public String getSenderId() {
        return senderId;
    }

    public boolean isPushRegistrationTokenSet() {
        return pushRegistrationId != null && !pushRegistrationId.isEmpty();
    }

    public String getPushRegistrationId() {
        return pushRegistrationId;
    }
}
