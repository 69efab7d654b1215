/*
 * Tests that Services wires its components from a ServiceProvider, a RestContext and a device id.
 * assertSame checks identity, so each component must hold the very instance given to Services, or
 * the one another component holds, and not a copy.
 */
package com.ralrelix.internal.services;

import static org.junit.Assert.assertSame;

import com.ralrelix.android.util.Environment;
import com.ralrelix.android.util.Scheduler;
import com.ralrelix.internal.ServiceProvider;
import com.ralrelix.internal.http.HttpClient;
import com.ralrelix.internal.messaging.transport.TransportRegistry;
import com.ralrelix.internal.rest.context.RestContext;

import org.junit.Test;

public class ServicesTest {

    @Test
    public void componentsAreBuiltFromTheProvider() {
        ServiceProvider provider = new ServiceProvider();
        // Empty anonymous subclasses and plain Objects serve only as distinct identities for
        // assertSame.
        provider.scheduler = new Scheduler() { };
        provider.environment = new Environment() { };
        provider.transportRegistry = new TransportRegistry() { };
        provider.config = new Object();
        provider.placeStore = new Object();
        provider.beaconListener = new Object();
        RestContext rest = new RestContext(new HttpClient());

        Services services = new Services(provider, rest, "device-1");

        assertSame(provider.scheduler, services.scheduler);
        assertSame(provider.transportRegistry, services.transport.registry);
        // The location service must share the push service instance that Services exposes.
        assertSame(services.pushService, services.locationService.pushService);
        assertSame(rest, services.locationService.restContext);
        assertSame(provider.placeStore, services.locationService.placeStore);
        assertSame("device-1", services.locationService.deviceId);
        assertSame(provider.config, services.beaconManager.config);
        assertSame(provider.beaconListener, services.beaconManager.beaconListener);
        // The session manager is compared with the environment that Services holds, not directly
        // with the provider's.
        assertSame(services.environment, services.sessionManager.environment);
    }
}
