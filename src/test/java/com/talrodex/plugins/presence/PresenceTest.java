/*
 * Calls the Presence plugin's launchTM action the way the page would, through PageBridge on a
 * set-up MainActivity, then builds the PresenceSdkHostActivity from the intent that call starts.
 * The tests then read that screen's title, action bar colour and SDK container, along with the
 * access tokens TokenManager holds around launch and sign-out.
 */
package com.talrodex.plugins.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.belravel.ncaa.ncsu.MainActivity;
import com.belravel.ncaa.ncsu.R;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.login.TokenManager;

import org.apache.cordova.engine.PageBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PresenceTest {

    private PresenceSdkHostActivity launchTM(String args) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks that setup left queued on the main looper, so the activity's posted work
        // is done before the bridge is called.
        ShadowLooper.idleMainLooper();
        PageBridge.exec(main, "Presence", "launchTM", args);
        // The plugin's launch is seen only as the next activity started on the application, and
        // that intent is what the host screen is built from.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PresenceSdkHostActivity.class, intent).setup().get();
    }

    @Test
    public void launchTMOpensTheHostScreenWithTitleColourAndTheSignedInSdk() {
        // Read before launch so the check below shows that launch set a new HOST token rather than
        // keeping an old one.
        String before = TokenManager.getInstance(RuntimeEnvironment.getApplication()).getAccessToken(TMLoginApi.BackendName.HOST);
        PresenceSdkHostActivity host = launchTM("[\"key1\",\"Home Team\",\"My Tickets\",\"CC0000\",\"false\"]");

        assertEquals("My Tickets", host.getTitle().toString());
        // The colour is read from the container's mBackground field; the CC0000 in the arguments
        // is expected back as 0xFFCC0000, fully opaque.
        ColorDrawable bar = ReflectionHelpers.getField(host.findViewById(androidx.appcompat.R.id.action_bar_container), "mBackground");
        assertEquals(0xFFCC0000, bar.getColor());
        assertEquals(1, ((ViewGroup) host.findViewById(R.id.presenceSDK)).getChildCount());
        String token = TokenManager.getInstance(host).getAccessToken(TMLoginApi.BackendName.HOST);
        assertNotNull(token);
        assertNotEquals(before, token);
    }

    @Test
    public void signOutLogsOutAndFinishes() {
        PresenceSdkHostActivity host = launchTM("[\"key1\",\"Home Team\",\"My Tickets\",\"CC0000\",\"true\"]");
        // With "true" as the last argument an ARCHTICS token is expected to be present, so the
        // null check after sign-out shows a change.
        assertNotNull(TokenManager.getInstance(host).getAccessToken(TMLoginApi.BackendName.ARCHTICS));

        // clickMenuItem answers whether the activity handled the sign-out item.
        assertTrue(shadowOf(host).clickMenuItem(R.id.action_signout));

        assertNull(TokenManager.getInstance(host).getAccessToken(TMLoginApi.BackendName.ARCHTICS));
        assertTrue(host.isFinishing());
    }
}
