/*
 * Checks four static URL helpers on sample inputs: appending an id path segment, recognising the
 * app's host, taking scheme and host, and percent-decoding.
 */
package com.zenritor.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpUrlUtilsTest {

    @Test
    public void helpersOnSomeInputs() {
        assertEquals("https://m.vendor.example/event/7", ExpUrlUtils.addIdentifier("https://m.vendor.example/event", "7"));
        // An empty id leaves the URL unchanged, with no trailing slash.
        assertEquals("https://m.vendor.example/event", ExpUrlUtils.addIdentifier("https://m.vendor.example/event", ""));

        assertTrue(ExpUrlUtils.isExpUrl("https://m.vendor.example/upgrade"));
        assertFalse(ExpUrlUtils.isExpUrl("https://vendor.example.com/upgrade"));
        assertFalse(ExpUrlUtils.isExpUrl("not a url"));

        assertEquals("https://m.vendor.example", ExpUrlUtils.getAppUrl("https://m.vendor.example/upgrade?x=1"));
        // Input that is not a URL falls back to a fixed default.
        assertEquals("https://example.com", ExpUrlUtils.getAppUrl("not a url"));

        assertEquals("https://a.example/?q=a b", ExpUrlUtils.decodeUrl("https://a.example/?q=a%20b"));
        // A lone % that cannot be decoded returns the input unchanged.
        assertEquals("100%", ExpUrlUtils.decodeUrl("100%"));
    }
}
