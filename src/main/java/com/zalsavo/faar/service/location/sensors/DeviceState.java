package com.zalsavo.faar.service.location.sensors;

/** Whether the device is in use. */
public interface DeviceState {
    boolean isActive();
}
