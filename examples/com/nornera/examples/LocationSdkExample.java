/*
 * Runs the location SDK under Robolectric and prints what comes back. configuration() gives the
 * app an APP_ID in its manifest meta-data, sends config requests to an unreachable server and then
 * to a StubServer with malformed and valid answers, and prints the settings saved each time.
 * locationModules() fakes the device's permissions, battery, GPS provider and Wi-Fi scan results,
 * registers modules with one LocationComponent and broadcasts task factories through its runner.
 * Callbacks from both tests land in a queue that next() drains while moving the main looper's
 * clock.
 */
package com.nornera.examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Bundle;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.config.ConfigurationModel;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.location.EventSubscriber;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.private_.BatteryEvent;
import com.nornera.android.location.private_.BatteryMonitor;
import com.nornera.android.location.private_.LocalizationTaskFactory;
import com.nornera.android.location.private_.LocationAnalytics;
import com.nornera.android.location.private_.LocationCallback;
import com.nornera.android.location.private_.LocationScanner;
import com.nornera.android.location.private_.LocationTaskFactory;
import com.nornera.android.location.private_.NetworkScanResult;
import com.nornera.android.location.private_.WifiScanCallback;
import com.nornera.android.location.private_.WifiScanner;
import com.nornera.android.location.private_.LocationConfigHandler;
import com.nornera.android.location.private_.LocationSdkConfig;
import com.nornera.android.location.private_.ScanConfig;
import com.nornera.android.location.private_.ServiceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Plays an app that uses the com.nornera location SDK and prints what comes back. Asserts nothing.
 * Run: mvn -q -Pexamples test -Dtest=LocationSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSdkExample {

    private static void say(String line) {
        System.out.println(line);
    }

    /** Prints each answer of one request; await() waits for the number of answers expected. */
    private static class PrintingListener implements RequestListener<ConfigurationModel> {
        final CountDownLatch answers;

        PrintingListener(int expected) {
            answers = new CountDownLatch(expected);
        }

        @Override public void onRequestFinished(ConfigurationModel config) {
            say("  onRequestFinished: last update " + config.mLastUpdateTimestamp);
            answers.countDown();
        }

        @Override public void onRequestFailed(NorneRaException exception) {
            say("  onRequestFailed: " + exception);
            answers.countDown();
        }

        void await() throws InterruptedException {
            // Returns after 10 s even if fewer answers came; the result is ignored, so the test
            // goes on to the next step.
            answers.await(10, TimeUnit.SECONDS);
        }
    }

    /** Sends a configuration request and waits for its answers. */
    private static void request(Application app, int expectedAnswers) throws InterruptedException {
        PrintingListener listener = new PrintingListener(expectedAnswers);
        // Prints the value requestConfig returns, then blocks until the expected answers arrive or
        // the wait ends.
        say("requestConfig sent: " + LocationConfigHandler.requestConfig(app, listener));
        listener.await();
    }

    /**
     * Reads the configuration the SDK currently holds, so calls before and after a request show
     * what the answer changed.
     */
    private static void printConfig(Application app) {
        ScanConfig scan = LocationConfigHandler.getScanConfig(app);
        say("  scan: gps " + scan.isGpsScanEnabled() + ", network " + scan.isNetworkScanEnabled()
                + ", location timeout " + scan.getLocationScanTimeout()
                + " ms, wifi timeout " + scan.getWifiScanTimeout() + " ms");
        say("  " + LocationConfigHandler.getCrowdSourcingConfig(app));
        say("  service " + LocationConfigHandler.getServiceConfig(app).isEnabled()
                + ", visit monitoring " + LocationConfigHandler.getVmConfig(app).isEnabled()
                + ", user apps " + LocationConfigHandler.getUserApplicationsConfig(app).isEnabled()
                + ", analytics " + LocationConfigHandler.getAnalyticsConfig(app).isEnabled());
    }

    /** Jobs 11 to 13: the configuration fetched, kept, refused when malformed. */
    @Test public void configuration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("com.nornera.APP_ID", "example-app");
        // Puts the APP_ID into the package's application meta-data, where code reading the app's
        // meta-data will find it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;

        // Started and at once stopped, so its URL has no server behind it.
        StubServer gone = new StubServer();
        ServiceProvider.setConfigUrl(gone.url("/config"));
        gone.stop();
        say("A server that does not answer:");
        request(app, 1);

        StubServer server = new StubServer();
        ServiceProvider.setConfigUrl(server.url("/config"));
        server.answer("/config", "not a configuration");
        say("A malformed answer:");
        // Two answers are awaited for the malformed body, so both are printed if they come.
        request(app, 2);

        // Sets only some keys, so printConfig afterwards shows which settings this answer changed
        // and which kept their earlier values.
        server.answer("/config", "{\"scan_config\": {\"gps_scan\": false, \"wifi_scan_timeout\": 5000},"
                + " \"cs_config\": {\"max_log_storage\": 2048}, \"vm_config\": {\"enabled\": true},"
                + " \"analytics_config\": {\"enabled\": true}}");
        try {
            printConfig(app);
            say("A configuration:");
            request(app, 1);
            say("  server got: " + server.requests());
            printConfig(app);
            // A second request right after the first, with no listener; only its return value is
            // printed.
            say("requestConfig again at once sent: " + LocationConfigHandler.requestConfig(app, null));
            say("requests counted: " + LocationAnalytics.getInstance(app).getRequestCount());
            // A fresh LocationSdkConfig holds none of this object's state, so what it prints comes
            // from what the SDK saved.
            say("After a restart, what was saved: " + new LocationSdkConfig(app).parseToJSON());
        } finally {
            server.stop();
        }
    }

    /** Waits for the next answer, running the main looper and the clock as a device would. */
    private static String next(BlockingQueue<String> answers) throws InterruptedException {
        // Up to 500 rounds; each advances the main looper's clock by 10 ms, running tasks due in
        // that span, then waits 10 ms for an answer. That is about 5 s of looper time before it
        // gives up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            String answer = answers.poll(10, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        }
        return "(nothing)";
    }

    /** Jobs 14 to 16: the battery, location and Wi-Fi modules, asked through the runner. */
    @Test public void locationModules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device: permissions (the SDK's receivers ask the system, their sender, for ""),
        // battery, location providers and Wi-Fi
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, "");
        // Sent sticky, so a receiver registered later receives it at registration; level 80 of
        // scale 100 is 80 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 310)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        // Two networks, given by SSID, BSSID, capabilities, signal level in dBm and frequency in
        // MHz: one at 2412 and one at 5180.
        shadowOf(wifiManager).setScanResults(Arrays.asList(ShadowScanResult.newInstance("home", "aa:bb:cc:dd:ee:01", "[WPA2]", -48, 2412),
                ShadowScanResult.newInstance("street", "aa:bb:cc:dd:ee:02", "", -81, 5180)));

        // Callbacks add from the SDK's threads while next() polls from the test thread, so a
        // blocking queue carries the answers across.
        final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        LocationComponent component = new LocationComponent(app);
        // Subscribed before the monitor is registered, so an event sent at registration is not
        // missed.
        component.getRunner().subscribe(BatteryEvent.class, new EventSubscriber<BatteryEvent>(null) {
            @Override public void onEvent(BatteryEvent event) {
                answers.add("BatteryEvent " + event.toMap() + "\n    proto: " + event.toProto().toString().replace('\n', ' '));
            }
        });
        BatteryMonitor battery = new BatteryMonitor(component);
        component.getModuleRegistry().register(battery);
        say("Battery monitor registered:\n  " + next(answers));
        // These broadcasts are not sticky and reach only receivers already registered.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        say("Battery low:\n  " + next(answers));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        say("Power connected:\n  " + next(answers));
        battery.onStop();
        say("Battery monitor stopped:\n  " + next(answers));

        LocationCallback location = new LocationCallback(null) {
            @Override public void onLocationResult(Location fix, boolean requested) {
                answers.add("location " + fix.getLatitude() + ", " + fix.getLongitude() + " (" + fix.getProvider() + ", requested " + requested + ")");
            }

            @Override public void onFailure(LocationError error) {
                answers.add("location failed: " + error);
            }
        };
        component.getModuleRegistry().register(LocationScanner.create(component));
        component.getRunner().broadcast(new LocationTaskFactory(location));
        // The GPS fix is simulated only after this pause, so it is sent after the broadcast's task
        // has had time to start.
        Thread.sleep(200);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        shadowOf(locationManager).simulateLocation(fix);
        say("A location, the device's GPS answering:\n  " + next(answers));
        // A second request right after the first; the output shows what the runner answers.
        component.getRunner().broadcast(new LocationTaskFactory(location));
        say("Again at once:\n  " + next(answers));

        WifiScanCallback wifi = new WifiScanCallback(null) {
            @Override public void onScanResults(Collection<NetworkScanResult> results, long timestamp) {
                answers.add("Wi-Fi scan at " + timestamp + ": " + results);
            }

            @Override public void onFailure(LocationError error) {
                answers.add("Wi-Fi scan failed: " + error);
            }
        };
        component.getModuleRegistry().register(new WifiScanner(component));
        component.getRunner().broadcast(new LocalizationTaskFactory(wifi));
        say("A Wi-Fi scan:\n  " + next(answers));
        // With Wi-Fi off and scanning not always available, this second scan request has neither
        // route to a scan.
        wifiManager.setWifiEnabled(false);
        shadowOf(wifiManager).setIsScanAlwaysAvailable(false);
        component.getRunner().broadcast(new LocalizationTaskFactory(wifi));
        say("With Wi-Fi off:\n  " + next(answers));
    }
}
