package com.zalsavo.faar.service.location.sensors;

import com.zalsavo.faar.service.location.timing.TimingConfig;

/** How still the device has been over a session's timing (0 moving to 100 still). */
public interface MotionSensor {
    int getStillness(TimingConfig config);
}
