/*
 * Tests the resale delegate singleton by reading what it leaves in ResaleSdk's static fields.
 * Posting and editing must pick the host order that matches the ticket, jumping to an event must
 * start a view intent, and the resale view must clear the order when no ticket file can be read.
 * attach registers a fresh activity with the delegate before each test, so the delegate has a
 * context to launch from.
 */
package com.dranotix.presencesdk.resale.resalesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.dranotix.mobile.resalesdk.ResaleSdk;
import com.dranotix.presencesdk.base.TmxBaseActivity;
import com.dranotix.presencesdk.event_tickets.TmxEventTicketsResponseBody.EventTicket;
import com.dranotix.presencesdk.eventlist.TmxEventListResponseBody.HostOrder;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.login.TokenManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResaleSdkDelegateTest {

    private AppCompatActivity activity;

    @Before
    public void attach() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        ResaleSdkDelegate.INSTANCE.setActivityContext(activity);
    }

    /**
     * Builds a host order with all three ids the delegate can match against or pass on.
     */
    private static HostOrder order(String orderId, String legacyOrderId, String encodedOrderId) {
        HostOrder order = new HostOrder();
        order.mOrderId = orderId;
        order.mLegacyOrderId = legacyOrderId;
        order.mEncodedOrderId = encodedOrderId;
        return order;
    }

    @Test
    public void resaleOpensForTheMatchingHostOrder() {
        TokenManager.getInstance(activity).setAccessToken(TMLoginApi.BackendName.HOST, "host-token");
        List<HostOrder> orders = List.of(order("o1", "L1", "enc1"), order("o2", "L2", "enc2"));
        EventTicket ticket = new EventTicket();
        ticket.mRefOrderId = "o2";

        // The ref order id "o2" matches the second order's mOrderId, so ResaleSdk gets that
        // order's encoded id "enc2" and the host token stored above; a new posting carries no
        // posting id.
        ResaleSdkDelegate.INSTANCE.postTickets(ticket, orders);
        assertEquals("enc2", ResaleSdk.orderId);
        assertNull(ResaleSdk.postingId);
        assertEquals("host-token", ResaleSdk.accessToken);

        // With no ref order id, the ticket's mOrderId "L1" matches the first order's legacy id, so
        // editing opens "enc1" with the ticket's posting id "P9".
        ticket.mRefOrderId = null;
        ticket.mOrderId = "L1";
        ticket.mPostingId = "P9";
        ResaleSdkDelegate.INSTANCE.editPosting(ticket, orders);
        assertEquals("enc1", ResaleSdk.orderId);
        assertEquals("P9", ResaleSdk.postingId);
    }

    @Test
    public void jumpToEventOpensTheEventPage() {
        ResaleSdkDelegate.INSTANCE.jumpToEvent(activity, "E7");

        // The started intent is taken from the activity's shadow, because Robolectric records it
        // instead of launching anything.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The event id "E7" becomes the last segment of the "/event/" path.
        assertEquals("http://localhost:8080/event/E7", intent.getDataString());
    }

    @Test
    public void resaleWithoutStoredTicketsOpensWithNoOrder() {
        ActivityController<TmxBaseActivity> controller = Robolectric.buildActivity(TmxBaseActivity.class);
        // The AppCompat theme must be set before setup runs onCreate, because AppCompat activities
        // refuse other themes.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        TmxBaseActivity host = controller.setup().get();
        // A null file name and a file that does not exist must both count as having no stored
        // tickets.
        for (String ticketsFile : new String[]{null, "no-such-tickets.json"}) {
            // A stale value is seeded first so the assertion shows the view clears the order id
            // rather than leaving an earlier one; commitNow creates the fragment synchronously
            // before the check.
            ResaleSdk.orderId = "stale";
            host.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, TmxResaleSdkView.newInstance(ticketsFile, null)).commitNow();
            assertNull(ResaleSdk.orderId);
        }
    }
}
