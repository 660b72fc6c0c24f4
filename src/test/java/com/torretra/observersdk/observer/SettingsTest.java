/*
 * Robolectric tests of Settings against the test application's SharedPreferences. One test checks
 * which keys changeSettings writes and what buildFromSharedPreferences fills in for keys left
 * unset. Another checks that an unparsable integer aborts the whole change before anything is
 * written. The third checks that a second setToken call keeps the first token.
 */
package com.torretra.observersdk.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void changeSettingsStoresOnlyListedKeysAndBuildGivesThemWithDefaults() throws Exception {
        // The value for repetitions is a string while queueSize is an int. observerId and other
        // are extra keys that must not be stored.
        new Settings().changeSettings(new JSONObject()
                .put("queueSize", 30)
                .put("repetitions", "30")
                .put("behavioralEndpoint", "http://127.0.0.1:1/b")
                .put("observerId", "not-listed")
                .put("other", "not-listed"), app);

        SharedPreferences prefs = Settings.getSharedPreferences(app);
        assertEquals(30, prefs.getInt("queueSize", 0));
        assertEquals("http://127.0.0.1:1/b", prefs.getString("behavioralEndpoint", null));
        assertFalse(prefs.contains("observerId"));
        assertFalse(prefs.contains("other"));

        Settings s = Settings.buildFromSharedPreferences(app);
        assertEquals(30, s.queueSize);
        // The string "30" comes back as the int 30, so integer settings also accept numeric
        // strings.
        assertEquals(30, s.numOfRepetitions);
        // These keys were never given, so each field holds its default. The stored
        // behavioralEndpoint does not change endpoint.
        assertEquals("", s.observerId);
        assertEquals(120, s.backoffDelta);
        assertEquals(5, s.sleepingPeriod);
        assertEquals("https://api.example/observation/", s.endpoint);
        assertEquals("v6.2.2.1", s.version);
    }

    @Test
    public void nonNumericIntegerThrowsBeforeAnythingIsSaved() throws Exception {
        try {
            new Settings().changeSettings(new JSONObject()
                    .put("backoff", 5)
                    .put("queueSize", "many")
                    .put("endpoint", "http://127.0.0.1:1/e"), app);
            fail();
        } catch (NumberFormatException expected) {
        }
        // Robolectric starts each test with a fresh application, so an empty store shows that not
        // even the valid backoff and endpoint were written.
        assertEquals(0, Settings.getSharedPreferences(app).getAll().size());
    }

    @Test
    public void setTokenKeepsATokenAlreadyStored() {
        Settings.setToken(app, "first");
        // This second value must be ignored, because a token is already stored.
        Settings.setToken(app, "second");
        assertEquals("first", Settings.buildFromSharedPreferences(app).token);
    }
}
