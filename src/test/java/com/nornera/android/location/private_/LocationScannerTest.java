/*
 * Tests LocationScanner inside a LocationComponent. Requests are broadcast through the component's
 * runner as LocationTaskFactory tasks, the shadow location manager provides and withholds fixes,
 * and callbacks put their answers on a queue that the test reads with next. setUp grants fine
 * location, enables both providers and registers the scanner. tearDown resets the shared scan
 * config, since tests change its timeout directly.
 */
package com.nornera.android.location.private_;

import static com.nornera.android.location.Answers.drain;
import static com.nornera.android.location.Answers.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationError;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationScannerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final LocationComponent component = new LocationComponent(context);
    private final ShadowLocationManager locationManager = shadowOf((LocationManager) context.getSystemService(LocationManager.class));
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    private LocationScanner scanner;

    /**
     * An answer is recorded as "name provider requested", so both who was answered and the
     * requested flag can be compared as text. Errors are queued as they are.
     */
    private LocationCallback callback(final String name) {
        return new LocationCallback(null) {
            @Override
            public void onLocationResult(Location location, boolean requested) {
                answers.add(name + " " + location.getProvider() + " " + requested);
            }

            @Override
            public void onFailure(LocationError error) {
                answers.add(error);
            }
        };
    }

    private void request(String name) throws InterruptedException {
        component.getRunner().broadcast(new LocationTaskFactory(callback(name)));
        drain(component, scanner);
    }

    @Before
    public void setUp() {
        // The permission and both providers are set up before the scanner is created and
        // registered, so every broadcast reaches a scanner that can start.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        scanner = LocationScanner.create(component);
        component.getModuleRegistry().register(scanner);
    }

    @After
    public void tearDown() {
        // locationScanTimeout is changed on the object that LocationConfigHandler hands out, so it
        // is reset here to keep it from reaching later tests.
        LocationConfigHandler.getScanConfig(context).setDefaults();
    }

    @Test
    public void answersFromSharedSingleUpdatesWhenStaleThenFromTheFreshFix() throws Exception {
        // Both requests are made before any fix exists. The single simulated fix must answer both,
        // with requested true.
        request("a");
        request("b");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2);
        locationManager.simulateLocation(fix);
        String first = (String) next(answers);
        String second = (String) next(answers);
        // The two callbacks may run in either order, so both concatenations are accepted.
        assertTrue(first + second, (first + second).equals("a gps trueb gps true") || (first + second).equals("b gps truea gps true"));

        request("c");
        // c is answered with requested false, and next with a 200 ms limit returning null shows
        // nothing else was queued.
        assertEquals("c gps false", next(answers));
        assertNull(next(answers, 200));
    }

    @Test
    public void failsWithTimeoutWhenNoFixComesInTimeElseAsUnavailable() throws Exception {
        // The timeout is 100 ms and no fix is simulated, so the request must fail with a timeout.
        LocationConfigHandler.getScanConfig(context).locationScanTimeout = 100;
        request("a");
        assertEquals(LocationError.timeout(), next(answers));

        // With both providers disabled, the request fails as unavailable instead of waiting.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        request("b");
        assertEquals(LocationError.unavailable(), next(answers));

        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With the network provider back on but fine location denied, the result is still
        // unavailable.
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        request("c");
        assertEquals(LocationError.unavailable(), next(answers));
    }
}
