/*
 * Runs an app that sends events through the SDK against a local StubServer under Robolectric. It
 * first points the SDK's settings and event endpoints at the server and sets a token, then sends
 * two one-off events and one repeating event, waiting after each for the server's request count to
 * rise. At the end it prints what the server received, what was stored under "twine.event" and the
 * queueSize the SDK saved.
 */
package com.sollabex.sdk;

import android.content.Context;
import android.os.Looper;

import com.sollabex.sdk.Behavioral.EventMessage;
import com.sollabex.sdk.Behavioral.Payload;
import com.torretra.observersdk.observer.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Plays an app that sends events through the SDK, its endpoints standing in as the stub server. */
@RunWith(RobolectricTestRunner.class)
public class EventsExample {

    @Test
    public void sendEvents() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The /settings reply carries a queueSize, so the final print can be checked against it.
        StubServer server = new StubServer()
                .answer("/settings", "{\"queueSize\": 5}")
                .answer("/events", "ok");

        // before any message, point the SDK at the stand-in server
        new Settings().changeSettings(new JSONObject()
                .put("endpoint", server.url("/settings"))
                .put("behavioralEndpoint", server.url("/events")), app);
        Settings.setToken(app, "app-token");

        new EventMessage(app).setName("level_up").setDetail("level 3").run();
        // The counts awaited rise by two per event sent or repeated (2, 4, 6, then 8 and 10), and
        // each wait is capped at 5000.
        server.awaitRequests(2, 5000);
        new EventMessage(app).setName("purchase").run();
        server.awaitRequests(4, 5000);

        // a repeating event goes out again every 2 seconds of the app's main looper
        new EventMessage(app, 2).setName("heartbeat").run();
        server.awaitRequests(6, 5000);
        // i takes 8 and then 10, so there are two passes. Each advances the main looper's clock by
        // 2 seconds so the heartbeat goes out once more, then waits for two more requests.
        for (int i = 8; i <= 10; i += 2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            server.awaitRequests(i, 5000);
        }

        System.out.println("The server got:");
        for (StubServer.Request request : server.requests()) {
            System.out.println("  " + request);
        }
        System.out.println("Stored in twine.event:");
        // Reads back the entries kept under the twine.event name and prints each one's time point,
        // name and detail.
        for (Payload p : new Storage<Payload>(100, "twine.event").load(app)) {
            System.out.println("  " + p.timePoint + " " + p.eventName + " '" + p.eventDetail + "'");
        }
        System.out.println("queueSize from the server: " + Settings.buildFromSharedPreferences(app).queueSize);
        server.stop();
    }
}
