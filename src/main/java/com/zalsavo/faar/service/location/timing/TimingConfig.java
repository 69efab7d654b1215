package com.zalsavo.faar.service.location.timing;

/** How often a location session samples and reports locations, and how long it may wait for a fix. */
public abstract class TimingConfig {
    protected final Long sampleIntervalSeconds;
    protected final Long reportIntervalSeconds;
    protected final Long maxWaitSeconds;

    protected TimingConfig(Long sampleIntervalSeconds, Long reportIntervalSeconds, Long maxWaitSeconds) {
        this.sampleIntervalSeconds = sampleIntervalSeconds;
        this.reportIntervalSeconds = reportIntervalSeconds;
        this.maxWaitSeconds = maxWaitSeconds;
    }

    public long getSampleIntervalSeconds() {
        return sampleIntervalSeconds;
    }

    public long getReportIntervalSeconds() {
        return reportIntervalSeconds;
    }
}
