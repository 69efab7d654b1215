/*
 * Registers a listener that records each callback, then sends two configs that each lack one
 * required value. It checks that each one failed with its own message and that none succeeded.
 */
package com.dranotix.presencesdk;

import static org.junit.Assert.assertEquals;

import com.dranotix.presencesdk.login.PresenceSdkConfigListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PresenceSDKTest {

    @Test
    public void aMissingConsumerKeyOrTeamReportsTheFailure() {
        List<String> told = new ArrayList<>();
        PresenceSdkConfigListener listener = new PresenceSdkConfigListener() {
            @Override
            public void onPresenceSdkConfigSuccessful() {
                told.add("success");
            }

            @Override
            public void onPresenceSdkConfigFailed(String message) {
                told.add(message);
            }
        };
        PresenceSDK sdk = PresenceSDK.getPresenceSDK(RuntimeEnvironment.getApplication());
        sdk.registerConfigListener(listener);

        // An empty consumer key counts as missing, even though the team name is present.
        sdk.setConfig("", "Home Team", false);
        // A null team name is reported as missing.
        sdk.setConfig("key1", null, false);
        sdk.unregisterConfigListener(listener);

        // The list keeps callbacks in call order, and a success callback would add "success" and
        // break this equality.
        assertEquals(List.of("Consumer key is missing", "Team name is missing"), told);
    }
}
