package com.zalsavo.faar.service.location.sensors;

import java.util.List;

/** The samples that the device's sensors currently report. */
public interface SensorRegistry {
    List<?> getSamples();
}
