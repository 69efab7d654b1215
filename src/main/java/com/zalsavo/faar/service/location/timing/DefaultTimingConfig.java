/*
 * Supplies a timing configuration with fixed 60-second sample and report intervals, passing null
 * for all three superclass constructor arguments.
 */
package com.zalsavo.faar.service.location.timing;

public final class DefaultTimingConfig extends TimingConfig {
    public DefaultTimingConfig() {
        super(null, null, null);
    }

    @Override
    public final long getSampleIntervalSeconds() {
        return 60;
    }

    @Override
    public final long getReportIntervalSeconds() {
        return 60;
    }
}
