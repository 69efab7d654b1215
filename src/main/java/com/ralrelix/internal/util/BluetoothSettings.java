package com.ralrelix.internal.util;

import android.os.Build;

/** When the SDK may use Bluetooth: scanning needs location access before Android 12; else the user's choice counts. */
public final class BluetoothSettings {

    public boolean requiresLocationForBluetooth() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
    }

    /** Allowed unless the user turned it off. */
    public boolean isBluetoothAllowed(Boolean preference) {
        return !Boolean.FALSE.equals(preference);
    }
}
