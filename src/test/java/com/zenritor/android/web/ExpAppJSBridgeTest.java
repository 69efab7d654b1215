/*
 * Opens an ExperienceWebViewActivity before each test and takes the bridge object registered on
 * its WebView under BRIDGE_NAME, then calls the bridge's methods directly. Effects are read back
 * from the activity's started intents and permission requests, the WebView's loaded URLs and
 * history, and the fan details stored on ExperienceSDK.
 */
package com.zenritor.android.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenritor.android.ExperienceSDK;
import com.zenritor.android.activities.BasicWebViewActivity;
import com.zenritor.android.activities.ExperienceWebViewActivity;
import com.zenritor.android.integration.zxing.integrator.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Calls the bridge as the page's JS does: on the object registered with the Experience WebView. */
@RunWith(RobolectricTestRunner.class)
public class ExpAppJSBridgeTest {

    private ExperienceWebViewActivity activity;
    private ExpAppJSBridge bridge;
    private WebView webView;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(ExperienceWebViewActivity.class).setup().get();
        // The WebView is taken as the first child of the content view; the bridge lookup below
        // depends on finding it there.
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        bridge = (ExpAppJSBridge) shadowOf(webView).getJavascriptInterface(ExpAppJSBridge.BRIDGE_NAME);
    }

    @Test
    public void getLocationAnswersTheLastKnownLocationOrAnErrorCode() {
        Application app = RuntimeEnvironment.getApplication();
        // Without a granted location permission the answer is errorCode 1.
        assertEquals("{\"errorCode\":\"1\"}", bridge.getLocation());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.8);
        location.setLongitude(-78.7);
        // A GPS fix at 35.8, -78.7 is given to the shadow LocationManager, so it becomes the last
        // known location the bridge reads; both numbers come back as JSON strings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);

        assertEquals("{\"latitude\":\"35.8\",\"longitude\":\"-78.7\"}", bridge.getLocation());
    }

    @Test
    public void presentWebViewOpensTheBasicWebViewWithUrlAndTitle() {
        bridge.presentWebView("https://m.vendor.example/terms", "Terms");

        // The intent that presentWebView starts is used to build the BasicWebViewActivity whose
        // title and loaded URL are checked.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        BasicWebViewActivity basic = Robolectric.buildActivity(BasicWebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) basic.findViewById(android.R.id.content)).getChildAt(0);

        assertEquals("Terms", basic.getTitle().toString());
        assertEquals("https://m.vendor.example/terms", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void sendEmailAndSendSmsStartTheirIntents() {
        bridge.sendEmail("fan@mail.example", "Seats", "Hello");
        // getNextStartedActivity takes each intent off the queue, so reading right after each call
        // pairs each intent with its call.
        Intent email = shadowOf(activity).getNextStartedActivity();
        bridge.sendSms("5551234", "Hi");
        Intent sms = shadowOf(activity).getNextStartedActivity();

        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("fan@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Seats", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_TEXT));
        // The SMS number travels in an smsto: data URI and the text in the sms_body extra.
        assertEquals("smsto:5551234", sms.getDataString());
        assertEquals("Hi", sms.getStringExtra("sms_body"));
    }

    @Test
    public void scanBarcodesAsksForTheCameraThenScans() {
        // No camera permission is granted yet, so the bridge is expected to request it, which
        // Robolectric records as a started ACTION_REQUEST_PERMISSIONS activity.
        bridge.scanBarcodes();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Granting first and then delivering the result with the same request code lets the
        // activity go on to start the scanner's SCAN_ACTION.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(IntentIntegrator.SCAN_ACTION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void theScannersAnswerReachesThePageAsBarcodesScanned() {
        // Permission is granted up front, so scanBarcodes starts the scanner directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bridge.scanBarcodes();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;

        // A cancelled scan sends nothing to the page; an OK result's SCAN_RESULT is passed to
        // ExpAppBridge.barcodesScanned as a one-item JSON array.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "0123456789"));
        assertEquals("javascript:ExpAppBridge.barcodesScanned([\"0123456789\"]);", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInThePageOnlyWhileThePageEnablesIt() {
        // Three history entries give the page something to go back to.
        for (String page : new String[]{"home", "seats", "map"}) {
            shadowOf(webView).pushEntryToHistory("https://exp.example/" + page);
        }

        bridge.enableBackButton(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Once disabled, back no longer calls goBack, the count stays at 1, and the activity
        // finishes instead.
        bridge.enableBackButton(false);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateFanDetailsStoresThemAndDismissViewFinishes() {
        // The fan details JSON is expected to be stored unchanged on ExperienceSDK, and
        // dismissView finishes the activity.
        bridge.updateFanDetails("{\"firstName\":\"Ann\"}");
        bridge.dismissView();

        assertEquals("{\"firstName\":\"Ann\"}", ExperienceSDK.getFanDetails().getJson());
        assertTrue(activity.isFinishing());
    }
}
