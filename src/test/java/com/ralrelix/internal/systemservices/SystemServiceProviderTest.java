/*
 * Tests when the system-service provider hands out location and Bluetooth managers: before Android
 * 12 both need a location permission, and at the default test level Bluetooth follows the user's
 * stored preference.
 */
package com.ralrelix.internal.systemservices;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ralrelix.internal.persistance.PersistentStore;
import com.ralrelix.internal.util.BluetoothSettings;
import com.ralrelix.internal.util.PermissionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SystemServiceProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("sdk", Context.MODE_PRIVATE);
    /**
     * One provider per test instance over the shared prefs file, so a preference written in a test
     * is seen by the next getter call.
     */
    private final SystemServiceProvider provider = new SystemServiceProvider(app, new PermissionChecker(app),
            new BluetoothSettings(), new PersistentStore(prefs));

    @Test
    public void locationAndBluetoothBeforeAndroid12NeedLocationPermission() {
        // Forces SDK_INT to R, API 30, so the pre-Android-12 branch is taken.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        // With no permission granted, both getters return null rather than throwing.
        assertNull(provider.getLocationManager());
        assertNull(provider.getBluetoothManager());

        // Coarse location alone is enough for both managers.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertNotNull(provider.getLocationManager());
        assertNotNull(provider.getBluetoothManager());
    }

    @Test
    public void bluetoothFromAndroid12FollowsTheUsersPreference() {
        // Runs at the runner's configured SDK level with no permission granted; with no stored
        // preference the manager is returned.
        assertNotNull(provider.getBluetoothManager());
        prefs.edit().putBoolean(PersistentStore.BLUETOOTH_PREFERENCE, false).apply();
        // Once the preference is off, the getter returns null.
        assertNull(provider.getBluetoothManager());
    }
}
