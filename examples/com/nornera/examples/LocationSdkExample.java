package com.nornera.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.config.ConfigurationModel;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.location.private_.LocationAnalytics;
import com.nornera.android.location.private_.LocationConfigHandler;
import com.nornera.android.location.private_.LocationSdkConfig;
import com.nornera.android.location.private_.ScanConfig;
import com.nornera.android.location.private_.ServiceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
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
            answers.await(10, TimeUnit.SECONDS);
        }
    }

    /** Sends a configuration request and waits for its answers. */
    private static void request(Application app, int expectedAnswers) throws InterruptedException {
        PrintingListener listener = new PrintingListener(expectedAnswers);
        say("requestConfig sent: " + LocationConfigHandler.requestConfig(app, listener));
        listener.await();
    }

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
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;

        StubServer gone = new StubServer();
        ServiceProvider.setConfigUrl(gone.url("/config"));
        gone.stop();
        say("A server that does not answer:");
        request(app, 1);

        StubServer server = new StubServer();
        ServiceProvider.setConfigUrl(server.url("/config"));
        server.answer("/config", "not a configuration");
        say("A malformed answer:");
        request(app, 2);

        server.answer("/config", "{\"scan_config\": {\"gps_scan\": false, \"wifi_scan_timeout\": 5000},"
                + " \"cs_config\": {\"max_log_storage\": 2048}, \"vm_config\": {\"enabled\": true},"
                + " \"analytics_config\": {\"enabled\": true}}");
        try {
            printConfig(app);
            say("A configuration:");
            request(app, 1);
            say("  server got: " + server.requests());
            printConfig(app);
            say("requestConfig again at once sent: " + LocationConfigHandler.requestConfig(app, null));
            say("requests counted: " + LocationAnalytics.getInstance(app).getRequestCount());
            say("After a restart, what was saved: " + new LocationSdkConfig(app).parseToJSON());
        } finally {
            server.stop();
        }
    }
}
