/*
 * Builds the internal components from a ServiceProvider. Some are taken from the provider as they
 * are, and the rest are constructed here, each receiving the same scheduler and environment. Order
 * matters where one component feeds another: the push service is built before the location
 * service, which receives it. There are no methods, so other code reads the fields directly after
 * construction.
 */
package com.ralrelix.internal.services;

import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.android.jobs.AlarmWrapper;
import com.ralrelix.android.util.Environment;
import com.ralrelix.android.util.Scheduler;
import com.ralrelix.internal.ServiceProvider;
import com.ralrelix.internal.SessionManager;
import com.ralrelix.internal.beacon.BeaconManager;
import com.ralrelix.internal.beacon.BeaconStorage;
import com.ralrelix.internal.location.LocationService;
import com.ralrelix.internal.messaging.transport.Transport;
import com.ralrelix.internal.messaging.transport.TransportRegistry;
import com.ralrelix.internal.network.NetworkClient;
import com.ralrelix.internal.push.PushService;
import com.ralrelix.internal.rest.context.ContextClient;
import com.ralrelix.internal.timezone.TimeZoneManager;

/**
 * Holds the internal service components, built from the given provider.
 */
public final class Services
{
	public Environment environment;
	public Scheduler scheduler;
	private TransportRegistry registry;
	public LocationService locationService;
	public BatteryMonitor batteryMonitor;
	private AlarmWrapper alarmWrapper;
	public Transport transport;
	public BeaconStorage storage;
	PushService pushService;
	NetworkClient httpClient;
	TimeZoneManager timeZoneManager;
	SessionManager sessionManager;
	public BeaconManager beaconManager;

	/**
	 * restContext and deviceId are used only by the location service; provider must be non-null,
	 * because its fields are read without checks.
	 */
	public Services(ServiceProvider provider, ContextClient restContext, String deviceId)
	{
		this.registry = provider.transportRegistry;
		this.batteryMonitor = provider.batteryMonitor;
		this.alarmWrapper = provider.alarmWrapper;
		// scheduler and environment are assigned before any component is built, because every
		// constructor below receives them.
		this.scheduler = provider.scheduler;
		this.environment = provider.environment;
		this.httpClient = new NetworkClient(this.scheduler, this.environment, provider.networkSettings, provider.deviceInfo);
		this.transport = new Transport(this.scheduler, this.environment,
				this.registry);
		this.pushService = new PushService(this.scheduler, this.environment,
				provider.pushSettings, provider.config, provider.pushListener);
		// provider.scheduler is the same object as this.scheduler, and pushService must already
		// exist when this line runs.
		this.locationService = new LocationService(provider.config, provider.deviceInfo, provider.scheduler, this.environment, deviceId, provider.locationSettings, restContext, this.pushService, provider.placeStore);
		this.timeZoneManager = new TimeZoneManager(this.scheduler, this.environment, provider.timeZoneStore);
		this.sessionManager = new SessionManager(this.scheduler, this.environment, provider.sessionStore);
		this.beaconManager = new BeaconManager(this.scheduler, this.environment, provider.beaconStore, provider.beaconListener, 
				provider.deviceInfo, provider.config);
	}
}
