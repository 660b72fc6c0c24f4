/*
 * Tests EventMessage, which posts an event to the settings endpoint and then the behavioural
 * endpoint, and also stores it. Before each test a stub server answers /settings, /events and
 * /moved, and Settings.changeSettings points both endpoints at it. The tests check the two request
 * bodies, that a settings answer can move the event endpoint, repeat timing driven by the main
 * looper, and Storage keeping the newest items under a name.
 */
package com.sollabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sollabex.sdk.Behavioral.EventMessage;
import com.sollabex.sdk.Behavioral.Payload;
import com.torretra.observersdk.observer.Settings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EventMessageTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void pointAtServer() throws Exception {
        // answer returns the server, so the three routes chain.
        server = new StubServer().answer("/settings", "{}").answer("/events", "ok").answer("/moved", "ok");
        new Settings().changeSettings(new JSONObject()
                .put("endpoint", server.url("/settings"))
                .put("behavioralEndpoint", server.url("/events")), app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void eventIsStoredAndPostedAfterTheSettingsMessage() throws Exception {
        // The token is stored before run, so the settings message carries it.
        Settings.setToken(app, "tok");
        new EventMessage(app).setName("level_up").run();

        // Waits up to 10,000 ms for both requests; the settings message must come first.
        List<StubServer.Request> got = server.awaitRequests(2, 10000);
        assertEquals(2, got.size());
        assertEquals("/settings", got.get(0).uri);
        JSONObject settings = new JSONObject(got.get(0).body);
        assertEquals("tok", settings.getString("token"));
        assertEquals("v6.2.2.1", settings.getString("version"));
        assertTrue(settings.has("key") && settings.has("tag") && settings.has("observerId"));

        assertEquals("/events", got.get(1).uri);
        assertEquals("POST", got.get(1).method);
        JSONObject event = new JSONObject(got.get(1).body);
        assertEquals("level_up", event.getString("eventName"));
        // No detail was set, so eventDetail is sent as an empty string.
        assertEquals("", event.getString("eventDetail"));
        assertEquals(Util.getAdId(app), event.getString("adId"));
        assertFalse(event.getString("adId").isEmpty());
        // timePoint is sent as a string of milliseconds and must lie within 60 seconds of now.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(event.getString("timePoint"))) < 60000);
        assertEquals(Util.getApplicationName(app), event.getString("appName"));
        assertFalse(event.getBoolean("test"));
        assertEquals("v6.2.2.1", event.getString("version"));

        // The stored copy under "twine.event", kept up to 100 items, has the same timePoint text
        // as the posted event.
        List<Payload> stored = new Storage<Payload>(100, "twine.event").load(app);
        assertEquals(1, stored.size());
        assertEquals("level_up", stored.get(0).eventName);
        assertEquals(event.getString("timePoint"), stored.get(0).timePoint);
    }

    @Test
    public void settingsAnswerMovesTheNextEventAndNonJsonChangesNothing() throws Exception {
        // A non-JSON settings answer changes nothing, so the event still goes to /events.
        server.answer("/settings", "not json");
        new EventMessage(app).setName("one").run();
        assertEquals("/events", server.awaitRequests(2, 10000).get(1).uri);

        // The settings answer names /moved as the behavioural endpoint.
        server.answer("/settings", "{\"behavioralEndpoint\": \"" + server.url("/moved") + "\"}");
        new EventMessage(app).setName("two").run();
        List<StubServer.Request> got = server.awaitRequests(4, 10000);
        // Request 3 is this run's event, after settings, event and settings. The new endpoint
        // applies to the event in the same run as the settings answer that named it.
        assertEquals("/moved", got.get(3).uri);
        assertEquals("two", new JSONObject(got.get(3).body).getString("eventName"));
    }

    @Test
    public void repeatingEventIsSentAgainAfterItsRepeatTime() throws Exception {
        // Built with 2 and given a name but never run; sending is left to the looper.
        new EventMessage(app, 2).setName("beat");
        // One second of looper time and a 300 ms real wait must produce no request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        assertEquals(0, server.requests().size());

        // Each further 2 seconds of looper time adds one settings message and one event: 2
        // requests, then 4.
        for (int n = 2; n <= 4; n += 2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(n, server.awaitRequests(n, 10000).size());
        }
        // Index 3 is the second repeat's event.
        assertEquals("beat", new JSONObject(server.requests().get(3).body).getString("eventName"));
    }

    @Test
    public void storageKeepsTheLastMaxItemsUnderItsName() {
        // With a maximum of 2, pushing a, b and c keeps b and c in push order.
        Storage<String> storage = new Storage<String>(2, "twine.test");
        storage.push("a", app);
        storage.push("b", app);
        storage.push("c", app);
        assertEquals(Arrays.asList("b", "c"), storage.load(app));
        // A different name holds its own empty list.
        assertEquals(0, new Storage<String>(2, "twine.other").load(app).size());
    }
}
