/*
 * Checks GenerateOTP.now against the RFC 4226 test values for counters 0 to 9. It uses that RFC's
 * 20-byte ASCII key, SHA-1 and six digits.
 */
package com.dranotix.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class GenerateOTPTest {

    @Test
    public void givesTheCodesOfRfc4226ForItsTestKey() {
        ByteBuffer key = ByteBuffer.wrap("12345678901234567890".getBytes(StandardCharsets.US_ASCII));
        String[] expected = {"755224", "287082", "359152", "969429", "338314",
                "254676", "287922", "162583", "399871", "520489"};

        // The array index is the counter, so expected[3] ("969429") is the code for counter 3.
        for (int counter = 0; counter < expected.length; counter++) {
            assertEquals(expected[counter], GenerateOTP.now(key, OTPAlgorithm.SHA1, counter, 6, false));
        }
    }
}
