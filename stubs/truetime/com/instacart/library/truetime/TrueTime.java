/*
 * Stand-in for the TrueTime library (not served here): the members the CUE SDK calls. initialize()
 * asks an NTP server for the clock offset through commons-net; now() is the device clock corrected by it.
 */
package com.instacart.library.truetime;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

public class TrueTime {

    private static final TrueTime INSTANCE = new TrueTime();
    private static volatile Long offset;

    private String ntpHost = "pool.ntp.org";

    public static TrueTime build() {
        return INSTANCE;
    }

    public TrueTime withLoggingEnabled(boolean enabled) {
        return this;
    }

    public synchronized TrueTime withNtpHost(String host) {
        ntpHost = host;
        return this;
    }

    public synchronized void initialize() throws IOException {
        final NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(10_000);
        try {
            final TimeInfo info = client.getTime(InetAddress.getByName(ntpHost));
            info.computeDetails();
            if (info.getOffset() == null) {
                throw new IOException("No clock offset from " + ntpHost);
            }
            offset = info.getOffset();
        } finally {
            client.close();
        }
    }

    public static boolean isInitialized() {
        return offset != null;
    }

    public static Date now() {
        if (offset == null) {
            throw new IllegalStateException("TrueTime was not initialized");
        }
        return new Date(System.currentTimeMillis() + offset);
    }
}
