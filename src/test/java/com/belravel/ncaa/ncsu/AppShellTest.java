/*
 * Robolectric tests that start MainActivity with a VIEW intent carrying a deeplink and check the
 * Deeplinks plugin. It stores the link without its scheme in the "deeplink" shared preferences,
 * gives it to the page once and then gives an empty string. start builds and sets up the activity,
 * then idles the main looper so work posted during setup, such as the start page load, has run
 * before the asserts.
 */
package com.belravel.ncaa.ncsu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrodex.plugins.deeplinks.deeplinks.Deeplinks;

import org.apache.cordova.engine.PageBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    private MainActivity start(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Without this idle, the stored link or the loaded URL might not be present when the test
        // reads them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void deeplinkIsStoredWithoutSchemeAndStartPageLoads() {
        MainActivity activity = start("sidearm://cue/trigger?id=1.2.3");

        Context app = RuntimeEnvironment.getApplication();
        assertEquals("cue/trigger?id=1.2.3", app.getSharedPreferences("deeplink", 0).getString("deeplink", null));
        assertEquals("https://localhost/index.html", shadowOf(PageBridge.webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void getDeeplinkAnswersTheLinkOnceThenEmpty() {
        MainActivity activity = start("sidearm://schedule");

        String first = PageBridge.exec(activity, "Deeplinks", "getDeeplink", "[]");
        // A second call with nothing set in between shows that the first read used up the stored
        // link.
        String second = PageBridge.exec(activity, "Deeplinks", "getDeeplink", "[]");

        assertEquals("schedule", PageBridge.stringResult(first));
        assertEquals("", PageBridge.stringResult(second));

        // a link the plugin is given keeps what follows the first scheme; a scheme alone leaves it empty
        Deeplinks plugin = (Deeplinks) PageBridge.webView(activity).getCordovaWebView().getPluginManager().getPlugin("Deeplinks");
        plugin.setDeeplink("sidearm://web?url=https://example.org/a");
        assertEquals("web?url=https://example.org/a", PageBridge.stringResult(PageBridge.exec(activity, "Deeplinks", "getDeeplink", "[]")));
        plugin.setDeeplink("sidearm://");
        assertEquals("", PageBridge.stringResult(PageBridge.exec(activity, "Deeplinks", "getDeeplink", "[]")));
    }
}
