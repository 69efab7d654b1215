package com.ralrelix.internal.messaging.transport;

/** The registry of message transports that the service provider hands to the SDK. */
public interface TransportRegistry {
}
