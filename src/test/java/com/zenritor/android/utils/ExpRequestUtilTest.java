/*
 * Checks how ExpRequestUtil builds URLs and headers from the config set on the shared
 * ExperienceSDK instance. configure sets that config for each test and unconfigure clears it after
 * each one, since the singleton outlives the test. The URL tests compare query parameters one by
 * one. The header test compares a user with every field set against one with several fields null.
 */
package com.zenritor.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.zenritor.android.ExperienceSDK;
import com.zenritor.android.model.ExpappConfig;
import com.zenritor.android.model.PaymentProcessor;
import com.zenritor.android.model.TicketSystem;
import com.zenritor.android.model.UserInfo;
import com.zenritor.android.requests.doors.FanExperienceRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExpRequestUtilTest {

    /**
     * The config's app id and source come back as the appId and utm_source parameters, and a false
     * canEditAccount comes back as hideAccountEditing=true.
     */
    private static void configure(boolean canEditAccount, String ssoSigningKey) {
        ExperienceSDK.sharedExperienceSDK().setExpappConfig(
                new ExpappConfig("https://m.vendor.example", "app1", "ncsu", canEditAccount, ssoSigningKey));
    }

    @After
    public void unconfigure() {
        ExperienceSDK.sharedExperienceSDK().setExpappConfig(null);
    }

    @Test
    public void requestUrlHasBasePathDefaultAndRequestParams() {
        configure(false, null);

        // One request carries a ticket system and an external event id; the other carries only a
        // category id, which becomes a path segment.
        Uri external = Uri.parse(ExpRequestUtil.getUrl(new FanExperienceRequest(TicketSystem.HOST, "ev9")));
        Uri category = Uri.parse(ExpRequestUtil.getUrl(new FanExperienceRequest("123")));

        // clearQuery leaves only the base and path, so the /upgrade default can be compared apart
        // from the parameters.
        assertEquals("https://m.vendor.example/upgrade", external.buildUpon().clearQuery().build().toString());
        assertEquals("true", external.getQueryParameter("app"));
        assertEquals("app", external.getQueryParameter("utm_medium"));
        assertEquals("app1", external.getQueryParameter("appId"));
        assertEquals("ncsu", external.getQueryParameter("utm_source"));
        assertEquals("true", external.getQueryParameter("hideAccountEditing"));
        assertEquals("HOST", external.getQueryParameter("ticketSystem"));
        assertEquals("ev9", external.getQueryParameter("externalEventId"));
        assertEquals("/upgrade/category/123", category.getPath());
    }

    @Test
    public void hideAccountEditingOnlyWhenTheAccountCannotBeEdited() {
        configure(false, null);
        // The URL already has a query, so the flag is expected appended with & after a=1.
        assertEquals("https://x.vendor.example/p?a=1&hideAccountEditing=true", ExpRequestUtil.getUrl("https://x.vendor.example/p?a=1"));
        configure(true, null);
        assertEquals("https://x.vendor.example/p?a=1", ExpRequestUtil.getUrl("https://x.vendor.example/p?a=1"));
    }

    @Test
    public void headersCarryNonceAndSsoTokenOnlyWhenAllSsoFieldsAreSet() {
        configure(true, "signing-key");
        // Every field is set here, while the second user leaves the phone and the last five fields
        // null.
        UserInfo sso = new UserInfo("Ann", "ann@mail.example", "555", "fan1", TicketSystem.EMPTY, "o1", "e1",
                new PaymentProcessor("pp"), "ppu", "n1");
        UserInfo noNonce = new UserInfo("Ann", "ann@mail.example", null, "fan1", TicketSystem.ARCHTICS, null, null,
                null, null, null);

        Map<String, String> full = ExpRequestUtil.buildHeaders(sso);
        Map<String, String> plain = ExpRequestUtil.buildHeaders(noNonce);

        assertEquals("Ann", full.get("X-EXP-NAME"));
        assertEquals("ann@mail.example", full.get("X-EXP-EMAIL"));
        assertEquals("555", full.get("X-EXP-PHONENUM"));
        assertEquals("o1", full.get("X-EXP-EXTERNAL-ORDER-ID"));
        assertEquals("e1", full.get("X-EXP-EXTERNAL-EVENT-ID"));
        assertEquals("fan1", full.get("X-EXP-EXTERNAL-FAN-ID"));
        assertEquals("pp", full.get("X-EXP-PAYMENT-PROCESSOR-ID"));
        assertEquals("ppu", full.get("X-EXP-PAYMENT-PROCESSOR-USER-ID"));
        // TicketSystem.EMPTY is expected to leave the ticket system header out, while ARCHTICS
        // below is sent by name.
        assertFalse(full.containsKey("X-EXP-EXTERNAL-TICKET-SYSTEM"));
        // Nonce and token values vary, so only their presence is checked.
        assertNotNull(full.get("X-EXP-CNONCE"));
        assertNotNull(full.get("X-EXP-SSO-TOKEN"));
        assertEquals("Android", full.get("osType"));
        assertEquals(ExperienceSDK.getSdkVersion(), full.get("expSdkVersion"));

        assertEquals("ARCHTICS", plain.get("X-EXP-EXTERNAL-TICKET-SYSTEM"));
        // A null phone drops its header, and with these fields missing no nonce or SSO token is
        // sent.
        assertFalse(plain.containsKey("X-EXP-PHONENUM"));
        assertNull(plain.get("X-EXP-CNONCE"));
        assertNull(plain.get("X-EXP-SSO-TOKEN"));
    }
}
