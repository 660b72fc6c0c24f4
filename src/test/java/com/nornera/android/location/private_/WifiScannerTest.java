/*
 * Tests WifiScanner inside a LocationComponent. Scan requests are broadcast as
 * LocalizationTaskFactory tasks, the shadow wifi manager supplies scan results and the connection,
 * and each answer is queued as text. setUp grants the needed permissions, turns wifi on with an
 * empty result list and registers the scanner. tearDown resets the shared scan config, since a
 * test changes its timeout.
 */
package com.nornera.android.location.private_;

import static com.nornera.android.location.Answers.drain;
import static com.nornera.android.location.Answers.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationError;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class WifiScannerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final LocationComponent component = new LocationComponent(context);
    private final WifiManager wifiManager = (WifiManager) context.getSystemService(WifiManager.class);
    private final ShadowWifiManager wifi = shadowOf(wifiManager);
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    private WifiScanner scanner;

    private void request(final String name) throws InterruptedException {
        component.getRunner().broadcast(new LocalizationTaskFactory(new WifiScanCallback(null) {
            @Override
            public void onScanResults(Collection<NetworkScanResult> scanResults, long timestamp) {
                // An answer reads "name timestamp ssid...", in result order, with "*" after the
                // ssid of a connected network.
                StringBuilder answer = new StringBuilder(name + " " + timestamp);
                for (NetworkScanResult result : scanResults) {
                    answer.append(' ').append(result.getSsid()).append(result.isConnected() ? "*" : "");
                }
                answers.add(answer.toString());
            }

            @Override
            public void onFailure(LocationError error) {
                answers.add(error);
            }
        }));
        drain(component, scanner);
    }

    @Before
    public void setUp() {
        // the receiver asks senders for the permission "", which the system, its sender, holds
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, "");
        wifiManager.setWifiEnabled(true);
        // An empty result list is the default, so scans return nothing unless a test sets results.
        wifi.setScanResults(Collections.<ScanResult>emptyList());
        scanner = new WifiScanner(component);
        component.getModuleRegistry().register(scanner);
    }

    @After
    public void tearDown() {
        // The wifi timeout is changed on the shared object, so it is reset here.
        LocationConfigHandler.getScanConfig(context).setDefaults();
    }

    @Test
    public void answersWaitingCallersFromOneScanThenFromTheCache() throws Exception {
        wifi.setScanResults(Arrays.asList(ShadowScanResult.newInstance("home", "aa:bb:cc:dd:ee:01", "", -50, 2412),
                ShadowScanResult.newInstance("cafe", "aa:bb:cc:dd:ee:02", "", -70, 2437)));
        WifiInfo connection = ShadowWifiInfo.newInstance();
        // The connection's BSSID matches the "home" result, which is what marks home as connected.
        shadowOf(connection).setBSSID("aa:bb:cc:dd:ee:01");
        wifi.setConnectionInfo(connection);
        // the device broadcasts that its results are in once the main looper runs
        request("a");
        request("b");
        String first = (String) next(answers);
        String second = (String) next(answers);
        // scan drops the two-character "a " or "b " prefix. For "a 12345 home* cafe" it is "12345
        // home* cafe", and the other caller must get the same text under its own name, so both
        // come from one scan.
        String scan = first.substring(2);
        assertEquals(first.startsWith("a") ? "b " + scan : "a " + scan, second);
        // Cutting at the first space drops the timestamp, leaving the ssids in result order with
        // home marked connected.
        assertEquals(" home* cafe", scan.substring(scan.indexOf(' ')));

        request("c");
        // c gets the same timestamp and list, so it is answered from the cached scan.
        assertEquals("c " + scan, next(answers));
    }

    @Test
    public void failsWithTimeoutWhenNoScanArrivesInTimeElseAsUnavailable() throws Exception {
        // The wifi timeout is 100 ms, and the test expects request a to fail with a timeout.
        LocationConfigHandler.getScanConfig(context).wifiScanTimeout = 100;
        request("a");
        assertEquals(LocationError.timeout(), next(answers));

        wifiManager.setWifiEnabled(false);
        // Wifi is off and scanning is not always available, so the request fails as unavailable.
        wifi.setIsScanAlwaysAvailable(false);
        request("b");
        assertEquals(LocationError.unavailable(), next(answers));
    }
}
