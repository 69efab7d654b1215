/*
 * Bridges this SDK to the resale SDK by launching its web view to post or edit a ticket listing,
 * and by handling that web view's navigation callbacks. The singleton weakly holds a host activity
 * and a listener. setActivityContext must be called first, or postTickets and editPosting return
 * silently. Each entry point passes the host-backend access token to ResaleSdk, resolves the
 * ticket's encoded order id, and passes this object as the navigation listener, so callbacks
 * return here.
 */
package com.dranotix.presencesdk.resale.resalesdk

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent

import com.dranotix.mobile.resalesdk.ResaleSdk
import com.dranotix.mobile.resalesdk.ResaleSdkNavigationListener
import com.dranotix.presencesdk.R
import com.dranotix.presencesdk.event_tickets.TmxEventTicketsResponseBody.EventTicket
import com.dranotix.presencesdk.eventlist.TmxEventListResponseBody
import com.dranotix.presencesdk.login.TMLoginApi
import com.dranotix.presencesdk.login.TokenManager

import java.lang.ref.WeakReference

internal object ResaleSdkDelegate : ResaleSdkNavigationListener {
    /**
     * Weakly held so the singleton does not keep the listener alive; done checks that it was ever
     * set before reading it.
     */
    private lateinit var listener: WeakReference<ResaleSdkListener>


    /**
     * Weakly held so a finished activity can still be collected; both entry points check that it
     * is set and not yet cleared.
     */
    private lateinit var activity: WeakReference<Activity>

    fun setListener(listener: ResaleSdkListener) {
        this.listener = WeakReference(listener)
    }

    fun setActivityContext(activity: Activity) {
        this.activity = WeakReference(activity)
    }


    fun postTickets(
        ticket: EventTicket,
        hostOrders: List<TmxEventListResponseBody.HostOrder>
    ) {
        if (!this::activity.isInitialized || activity.get() == null) return
        val accessToken =

            TokenManager.getInstance(activity.get()).getAccessToken(TMLoginApi.BackendName.HOST)
        ResaleSdk.setAccessToken(accessToken)
        // When no host order matches, the id is null and nothing is launched, with no callback to
        // the listener.
        val orderId = getEncodedOrderId(ticket, hostOrders)
        if (orderId != null) {
            ResaleSdk.startResaleWebviewWithOrder(activity.get() as AppCompatActivity, orderId, this)
        }
    }


    fun editPosting(
        ticket: EventTicket,  hostOrders: List<TmxEventListResponseBody.HostOrder>
    ) {
        if (!this::activity.isInitialized || activity.get() == null) return
        val accessToken =
            TokenManager.getInstance(activity.get()).getAccessToken(TMLoginApi.BackendName.HOST)
        ResaleSdk.setAccessToken(accessToken)
        val encodedOrderId = getEncodedOrderId(ticket, hostOrders)
        val postingId = ticket.mPostingId
        // Both ids must be non-empty, so a ticket without a posting id opens nothing.
        if (!encodedOrderId.isNullOrEmpty() && !postingId.isNullOrEmpty()) {
            ResaleSdk.editPostingWithResaleWebView(activity.get()!!, encodedOrderId, postingId, this)
        }

    }

    /**
     * Scans in list order and returns the first match, so if two orders match, the earlier one's
     * encoded id wins.
     */
    private fun getEncodedOrderId(ticket: EventTicket, hostOrders: List<TmxEventListResponseBody.HostOrder>): String? {
        hostOrders.forEach { order ->
            // Match on either the modern or the legacy order id.
            if ((order.mOrderId == ticket.mRefOrderId)|| (order.mLegacyOrderId == ticket.mOrderId)) {
                return order.mEncodedOrderId
            }
        }
        return null
    }

    /**
     * Closes the resale screen first, then notifies the listener only if one is still reachable.
     */
    override fun done(context: Activity) {
        context.finish()
        if (this::listener.isInitialized) {
            listener.get()?.done()
        }
    }

    override fun jumpToActiveListingPage(context: Activity) {
        context.finish()
    }

    override fun onPageAction() = TODO("Not yet implemented")

    override fun onPageViewed() = TODO("Not yet implemented")

    override fun jumpToEvent(context: Activity, eventId: String) {
        val eventIntent = Intent(Intent.ACTION_VIEW)
        // The event id fills a string resource to form the URL, which any app handling ACTION_VIEW
        // may open.
        eventIntent.data = Uri.parse(context.getString(R.string.presence_sdk_event_url, eventId))
        context.startActivity(eventIntent)
    }

    /**
     * Builds a default custom tab with no styling options set.
     */
    override fun openInChromeCustomTab(context: Activity, url: String) {
        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder.build()
        customTabsIntent.launchUrl(context, Uri.parse(url))
    }
}
