/*
 * Tests how LocationConfigHandler fetches configuration from a stub server and keeps what comes
 * back. The served sections are stored in shared preferences and handed out as section objects,
 * and a new request is only sent once the self-update interval has passed. Before each test the
 * handler singleton is cleared by reflection and the config URL points at a fresh server, which is
 * stopped afterwards. Requests go through request(), which waits on a latch for the listener's
 * answer.
 */
package com.nornera.android.location.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.config.ConfigurationModel;
import com.nornera.android.core.exception.NorneRaException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocationConfigHandlerTest {

    /**
     * Each section sets only some keys; the tests below expect the missing keys to keep their
     * defaults.
     */
    private static final String CONFIG = "{\"scan_config\": {\"gps_scan\": false, \"wifi_scan_timeout\": 5000},"
            + " \"cs_config\": {\"max_log_storage\": 2048}, \"vm_config\": {\"enabled\": true}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void pointAtServer() throws Exception {
        // The singleton is cleared before the server starts, so no handler from an earlier test
        // carries over.
        forgetInstance();
        server = new StubServer();
        ServiceProvider.setConfigUrl(server.url("/config"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The process restarting: the next getInstance builds a new handler. */
    private static void forgetInstance() throws Exception {
        // The lookup throws NoSuchFieldException if the field is renamed, and the cast below needs
        // the field to stay an AtomicReference.
        Field instance = LocationConfigHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((AtomicReference<?>) instance.get(null)).set(null);
    }

    /** Records every answer of one request. */
    static class Answers implements RequestListener<ConfigurationModel> {
        /**
         * Either callback counts down, so the latch cannot tell success from failure; the two
         * fields tell which one came.
         */
        final CountDownLatch done;
        volatile ConfigurationModel finished;
        volatile NorneRaException failed;

        Answers(int expected) {
            done = new CountDownLatch(expected);
        }

        @Override
        public void onRequestFinished(ConfigurationModel config) {
            finished = config;
            done.countDown();
        }

        @Override
        public void onRequestFailed(NorneRaException exception) {
            failed = exception;
            done.countDown();
        }
    }

    private Answers request(int expectedAnswers) throws InterruptedException {
        Answers answers = new Answers(expectedAnswers);
        // requestConfig returns true only when it actually sends a request; a 10-second wait that
        // runs out fails the test.
        assertTrue(LocationConfigHandler.requestConfig(app, answers));
        assertTrue(answers.done.await(10, TimeUnit.SECONDS));
        return answers;
    }

    @Test
    public void requestConfigPostsTheDeviceAndKeepsTheServedSections() throws Exception {
        // The app id is put into the application meta-data through the shadow package manager, so
        // it ends up in the posted body.
        Bundle metaData = new Bundle();
        metaData.putString("com.nornera.APP_ID", "app-7");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        server.answer("/config", CONFIG);

        Answers answers = request(1);

        assertNull(answers.failed);
        StubServer.Request sent = server.requests().get(0);
        assertEquals("POST", sent.method);
        JSONObject body = new JSONObject(sent.body);
        assertEquals("app-7", body.getString("app_id"));
        assertEquals("android", body.getString("os"));
        assertEquals(app.getPackageName(), body.getString("package"));

        ScanConfig scan = LocationConfigHandler.getScanConfig(app);
        // gps_scan is false as served. Network scanning and the 30000 ms location timeout are not
        // in CONFIG, so they are defaults.
        assertFalse(scan.isGpsScanEnabled());
        assertTrue(scan.isNetworkScanEnabled());
        assertEquals(5000, scan.getWifiScanTimeout());
        assertEquals(30000, scan.getLocationScanTimeout());
        assertEquals(2048, LocationConfigHandler.getCrowdSourcingConfig(app).getMaxLogStorage());
        // The default 3G transfer limit is 30 * 1024 = 30,720.
        assertEquals(30 * 1024, LocationConfigHandler.getCrowdSourcingConfig(app).getMaxTransferOver3G());
        assertTrue(LocationConfigHandler.getVmConfig(app).isEnabled());
        // Neither section appears in CONFIG: the service defaults to enabled and analytics to
        // disabled.
        assertTrue(LocationConfigHandler.getServiceConfig(app).isEnabled());
        assertFalse(LocationConfigHandler.getAnalyticsConfig(app).isEnabled());
        // The listener receives the handler's own sdkConfig object, not a copy.
        assertSame(LocationConfigHandler.getInstance(app).sdkConfig, answers.finished);
        assertTrue(answers.finished.mLastUpdateTimestamp > 0);
        assertEquals(1, LocationAnalytics.getInstance(app).getRequestCount());

        // A second request straight after a successful one is refused, and the server still holds
        // only one request.
        assertFalse(LocationConfigHandler.requestConfig(app, null));
        assertEquals(1, server.requests().size());
    }

    @Test
    public void aMalformedAnswerOnlyFailsKeepsTheSavedConfigurationAndCanBeRetried() throws Exception {
        // A JSON array is served where an object is expected.
        server.answer("/config", "[1, 2]");

        Answers answers = request(1);
        // The 200 ms pause lets any work that follows the failure callback show up in the checks
        // below.
        Thread.sleep(200);

        assertNotNull(answers.failed);
        assertNull(answers.finished);
        // Nothing was applied, so GPS scanning keeps its default of true.
        assertTrue(LocationConfigHandler.getScanConfig(app).isGpsScanEnabled());
        // No meta-data is set in this test, so the body has no app_id key at all.
        assertFalse(new JSONObject(server.requests().get(0).body).has("app_id"));

        server.answer("/config", CONFIG);
        // A failed request does not block the next one: request() asserts that this one is sent.
        request(1);
        // scan_config is a number here, not an object. The test expects both the in-memory config
        // and the stored one to keep the previous answer's gps_scan of false.
        LocationConfigHandler.getInstance(app).processReceivedData(app, "{\"scan_config\": 1}".getBytes(), null);
        assertFalse(LocationConfigHandler.getScanConfig(app).isGpsScanEnabled());
        assertFalse(new LocationSdkConfig(app).getScanConfig().isGpsScanEnabled());
    }

    @Test
    public void anUnreachableServerFailsOnly() throws Exception {
        // The server is stopped before the request, so the connection fails.
        server.stop();

        Answers answers = request(1);
        Thread.sleep(200);

        assertNotNull(answers.failed);
        assertNull(answers.finished);
        // The failed attempt is still counted once.
        assertEquals(1, LocationAnalytics.getInstance(app).getRequestCount());
    }

    @Test
    public void aRestartKeepsTheSavedConfigurationAndSendsNothing() throws Exception {
        server.answer("/config", CONFIG);
        request(1);

        forgetInstance();

        // The new handler reads the stored last-update time, finds it recent and sends nothing,
        // while the stored sections are still applied.
        assertFalse(LocationConfigHandler.requestConfig(app, null));
        assertFalse(LocationConfigHandler.getScanConfig(app).isGpsScanEnabled());
        assertEquals(2048, new LocationSdkConfig(app).getCrowdSourcingConfig().getMaxLogStorage());
    }

    @Test
    public void anotherRequestIsSentOnceTheSelfUpdateIntervalHasPassed() throws Exception {
        server.answer("/config", CONFIG);
        request(1);

        // The clock of the code under test is the real one, so the last update is moved back instead.
        long dayAgo = System.currentTimeMillis() - ConfigurationModel.DEFAULT_SELF_UPDATE_TIME;
        SharedPreferences state = app.getSharedPreferences("com.nornera.android.config", Context.MODE_PRIVATE);
        // The preference file name and key must match the ones the handler reads, or this write
        // has no effect.
        state.edit().putLong("LocationConfigHandler.last_update", dayAgo + 60000).commit();
        assertFalse(LocationConfigHandler.requestConfig(app, null));
        state.edit().putLong("LocationConfigHandler.last_update", dayAgo - 1000).commit();
        request(1);
        // One request from the first call and one from the call after the interval.
        assertEquals(2, server.requests().size());
    }

    @Test
    public void eachAnswerStartsFromTheDefaultsInTheSectionsHandedOut() throws Exception {
        LocationConfigHandler handler = LocationConfigHandler.getInstance(app);
        // The scan section is taken before any answer arrives, to check that later answers change
        // this same object.
        ScanConfig scan = LocationConfigHandler.getScanConfig(app);

        handler.processReceivedData(app, CONFIG.getBytes(), null);
        assertFalse(scan.isGpsScanEnabled());
        // This answer has no scan_config or vm_config, so those sections fall back to their
        // defaults.
        handler.processReceivedData(app, "{\"cs_config\": {}}".getBytes(), null);

        // The handler keeps handing out the same object and resets it in place: GPS scanning back
        // to true, the wifi timeout back to 10000.
        assertSame(scan, LocationConfigHandler.getScanConfig(app));
        assertTrue(scan.isGpsScanEnabled());
        assertEquals(10000, scan.getWifiScanTimeout());
        assertFalse(LocationConfigHandler.getVmConfig(app).isEnabled());
        // The cs_config section is present but empty, so max log storage returns to 1024 * 1024 =
        // 1,048,576.
        assertEquals(1024 * 1024, LocationConfigHandler.getCrowdSourcingConfig(app).getMaxLogStorage());
    }
}
