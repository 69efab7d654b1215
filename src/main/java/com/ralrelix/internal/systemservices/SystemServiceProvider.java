/*
 * Hands out Android system services from the stored Context, gating the location-sensitive ones.
 * The location manager is returned only while location permission is held. The Bluetooth manager
 * follows one of two exclusive paths chosen by BluetoothSettings: location permission when
 * Bluetooth requires location, otherwise the stored Bluetooth preference. The power, Wi-Fi and
 * alarm managers are returned without any checks. Callers must handle null from the location and
 * Bluetooth getters.
 */
package com.ralrelix.internal.systemservices;

import android.app.AlarmManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.internal.persistance.PersistentStore;
import com.ralrelix.internal.util.BluetoothSettings;
import com.ralrelix.internal.util.PermissionChecker;

public final class SystemServiceProvider {
    private static final Logger logger = LoggerFactory.getLogger(PermissionChecker.class.getName());

    public Context context;

    private PermissionChecker permissions;
    private BluetoothSettings deviceSettings;
    private PersistentStore persistence;

    public SystemServiceProvider(Context context, PermissionChecker permissions, BluetoothSettings deviceSettings, PersistentStore persistence) {
        super();
        this.context = context;
        this.permissions = permissions;
        this.deviceSettings = deviceSettings;
        this.persistence = persistence;
    }

    /**
     * Returns null when permission is missing or when the check or lookup throws a
     * SecurityException.
     */
    public final LocationManager getLocationManager() {
        try {
            if (permissions.hasLocationPermission()) {
                return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
        } catch (SecurityException ex) {
            // Service not accessible; treated as unavailable
        }
        
        return null;
    }
    
    public final PowerManager getPowerManager() {
        
        return (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        
    }

    public final WifiManager getWifiManager() {
        
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
               
    }
    
    public final AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);        
    }

    public final BluetoothManager getBluetoothManager() {

        // When location is required, the stored preference is never consulted. For example, with
        // location required and permission missing, the result is null even if the preference
        // would allow Bluetooth.
        if (deviceSettings.requiresLocationForBluetooth()) {

            try {

                if (permissions.hasLocationPermission()) {

                    return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                }

            } catch (SecurityException ex) {
                // Service not accessible; treated as unavailable
            }

        } else if (deviceSettings.isBluetoothAllowed(persistence.getBluetoothPreference())) {
            
            // Reached only when location is not required and the stored preference is allowed.
            // Unlike the branch above, nothing here catches a SecurityException.
            return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        } 

        // A single null covers every failed gate: permission missing, a caught SecurityException,
        // or a preference that is not allowed.
        return null;

    }

}
