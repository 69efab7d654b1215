/*
 * Gathers Bluetooth and identifier details for client state reporting. The Bluetooth queries go
 * through the SystemServiceProvider, whose manager lookup may be withheld by permission or
 * preference checks. Failures, gaps and exceptions all become null, so callers must read null as
 * "unknown". The static helpers copy push and advertising values into a ClientStateInfo. They
 * explicitly write null whenever a source value is missing, so a reused record never keeps stale
 * values.
 */
package com.ralrelix.internal.clientstate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;

import com.ralrelix.android.util.JobScheduler;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.internal.persistance.DeviceServices;
import com.ralrelix.internal.persistance.PersistentStore;
import com.ralrelix.internal.systemservices.SystemServiceProvider;
import com.ralrelix.internal.protocol.AdvertisingIdentifierInfo;
import com.ralrelix.internal.protocol.ClientStateInfo;
import com.ralrelix.internal.protocol.PushProperties;
import com.ralrelix.internal.push.PushManager;
import com.ralrelix.internal.util.AppSettings;
import com.ralrelix.internal.util.BluetoothSettings;
import com.ralrelix.internal.util.PermissionChecker;
import com.ralrelix.location.established.EstablishedLocationProvider;

public class ClientStateCollector {
	private static final Logger logger = LoggerFactory
			.getLogger(ClientStateCollector.class.getName());

	DeviceServices deviceServices;
	PermissionChecker permissions;
	AppSettings preferences;
	SystemServiceProvider serviceProvider;
	EstablishedLocationProvider establishedLocation;
	Context context;
	JobScheduler scheduler;
	BluetoothSettings deviceSettings;
	PersistentStore persistence;
    PushManager pushManager;
	LocationManager locationManager;

	public ClientStateCollector(Context context, JobScheduler scheduler,
			DeviceServices deviceServices, PermissionChecker permissions,
			AppSettings preferences, SystemServiceProvider serviceProvider,
			EstablishedLocationProvider establishedLocation,
			BluetoothSettings deviceSettings, PersistentStore persistence, PushManager pushManager) {
		super();
		this.deviceServices = deviceServices;
		this.permissions = permissions;
		this.preferences = preferences;
		this.serviceProvider = serviceProvider;
		this.establishedLocation = establishedLocation;
		this.context = context;
		this.scheduler = scheduler;
		this.deviceSettings = deviceSettings;
		this.persistence = persistence;
        this.pushManager = pushManager;
	}

	/**
	 * @return the bluetooth state as defined in {@link BluetoothAdapter}, or <code>null</code>
	 * 	if it could not be obtained (either due to inaccessible service provider or an exception)
	 */
	final Integer getBluetoothState() {

		// Any exception from the provider lookup or the adapter is swallowed here. The method then
		// falls through to the null return, so a lookup or adapter failure looks the same as a
		// missing manager.
		try {

			BluetoothAdapter adapter = this.getBluetoothAdapter();

			if (adapter != null) {

				return adapter.getState();
			}

		} catch (Exception ex) {
			// Intentionally suppressed
		}

		return null;
	}

	/**
	 * Returns the boxed result of isEnabled(), or null under the same conditions as
	 * getBluetoothState. A null therefore means the state is unknown, not that Bluetooth is off.
	 */
	final Boolean isBluetoothEnabled() {

		try {

			BluetoothAdapter adapter = this.getBluetoothAdapter();

			if (adapter != null) {

				return adapter.isEnabled();
			}

		} catch (Exception ex) {
			// Intentionally suppressed
		}

		return null;
	}

	/**
	 * Chains the provider's manager lookup to its adapter. The lookup returns null when the
	 * provider's location-permission or Bluetooth-preference gate fails, and a null at either step
	 * yields null.
	 */
	private BluetoothAdapter getBluetoothAdapter() {

		BluetoothManager manager = serviceProvider.getBluetoothManager();

		if (manager != null) {

			return manager.getAdapter();

		}

		return null;
	}

	static void applyPushProperties(ClientStateInfo clientStateInfo, PushProperties pushProperties) {

		// The sender id is copied only when both the properties and the id are non-null. Otherwise
		// null is set explicitly, overwriting anything already in the record.
		clientStateInfo.setPushSenderId((pushProperties != null && pushProperties.getSenderId() != null) ? pushProperties.getSenderId() : null);
		// Unlike the sender id, the registration id is gated on the token-set flag rather than on
		// a null check of the id itself.
		clientStateInfo.setPushRegistrationId((pushProperties != null && pushProperties.isPushRegistrationTokenSet()) ? pushProperties.getPushRegistrationId() : null);
	}

    /**
     * Both advertising fields are always written together. They stay null when the info object is
     * absent, so the identifier and tracking flag are cleared as a pair.
     */
    static void applyAdvertisingInfo(ClientStateInfo clientStateInfo, AdvertisingIdentifierInfo advertisingIdentifierInfo) {

        String advertisingIdentifier = null;
        Boolean trackingEnabled = null;
        
        if (advertisingIdentifierInfo != null) {
            
            advertisingIdentifier = advertisingIdentifierInfo.getAdvertisingIdentifier();
            trackingEnabled = advertisingIdentifierInfo.isAdvertisingTrackingEnabled();
        }
        
        clientStateInfo.setAdvertisingIdentifier(advertisingIdentifier);
        clientStateInfo.setAdvertisingTrackingEnabled(trackingEnabled);
    }
}
