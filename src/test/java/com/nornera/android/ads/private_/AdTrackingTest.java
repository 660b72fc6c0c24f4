/*
 * Tests the ad tracking pieces against a local stub HTTP server and Robolectric's shadow
 * application. They cover registration keys that retry only after failing, click routing between a
 * deep link, the ad URL and AdActivity, and notification ads rendered in a WebView. They also
 * check that click state survives a parcelled Bundle, so the back-to-application call is sent only
 * after a click and carries the elapsed time. Each test gets a fresh server from setUp, which
 * tearDown stops.
 */
package com.nornera.android.ads.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.util.IntentUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.dradero.nornera_unity_adapter.BannerTest.await;

@RunWith(RobolectricTestRunner.class)
public class AdTrackingTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        // A new server per test keeps the request log and the canned answers from leaking between
        // tests.
        server = new StubServer();
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    /**
     * Builds an ad whose id is "ad-" plus the type, whose main registration key hits /imp, whose
     * extra key hits /imp2 and whose back URL hits /back. The deepLink entry is added only when it
     * is non-null. The text in more is appended raw before the closing brace, so it must start
     * with a comma, as in the notification test's ", \"iconUrl\": ...".
     */
    private Advertisement ad(String type, String url, String deepLink, String more) throws Exception
    {
        return Advertisement.fromJson(new JSONObject("{\"id\": \"ad-" + type + "\", \"type\": \"" + type + "\", \"registrationKey\": \""
                + server.url("/imp") + "\", \"additionalKeys\": [\"" + server.url("/imp2") + "\"], \"backToApplicationUrl\": \""
                + server.url("/back") + "\", \"url\": \"" + url + "\"" + (deepLink == null ? "" : ", \"deepLink\": \"" + deepLink + "\"") + more + "}"));
    }

    /**
     * Counts exact matches on the recorded URI, query included, so "/back?elapsed=2000" does not
     * count as "/back".
     */
    private int count(String uri)
    {
        int n = 0;
        for (StubServer.Request request : server.requests())
        {
            n += request.uri.equals(uri) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void registrarSendsEachKeyOnceAndSendsAFailedOneAgain() throws Exception
    {
        // /imp fails with status 500 on the first round, while /imp2 answers with an empty body
        // from the start.
        server.answer("/imp", 500, "").answer("/imp2", "");
        final Advertisement ad = ad("banner", "http://shop.test/", null, "");
        final AdRegistrar registrar = new AdRegistrar(ad);

        // The first register starts the requests and returns true at once, leaving the key
        // REGISTERING while they are in flight.
        assertTrue(registrar.register(app));
        assertEquals(RegistrationState.REGISTERING, registrar.statuses.get(ad.getRegistrationKey()));
        // A second call while the keys are still in flight returns false and sends nothing, which
        // the counts below rely on.
        assertFalse(registrar.register(app));
        await(() -> registrar.statuses.get(ad.getRegistrationKey()) == RegistrationState.FAILURE
                && registrar.statuses.get(server.url("/imp2")) == RegistrationState.REGISTERED);
        // The outcome is also written to AdStorage, so a failed key leaves a "failure: HTTP 500"
        // record there.
        await(() -> AdStorage.getInstance(app).get(ad, AdStorage.REGISTRATION) != null);
        assertTrue(AdStorage.getInstance(app).get(ad, AdStorage.REGISTRATION).startsWith("failure: HTTP 500"));

        server.answer("/imp", "");
        // Only the failed key is eligible again, so register returns true and resends /imp alone.
        assertTrue(registrar.register(app));
        await(() -> registrar.statuses.get(ad.getRegistrationKey()) == RegistrationState.REGISTERED);
        assertFalse(registrar.register(app));
        // The pause gives any stray extra request time to reach the server before counting.
        Thread.sleep(100);
        // Two /imp requests means the failed one plus its single retry, and one /imp2 request
        // means a registered key is never resent.
        assertEquals(2, count("/imp"));
        assertEquals(1, count("/imp2"));
        await(() -> !AdStorage.getInstance(app).get(ad, AdStorage.REGISTRATION).startsWith("failure"));
    }

    @Test
    public void clickHandlerPrefersAHandledDeepLinkThenTheUrlThenTheMiniBrowser() throws Exception
    {
        Advertisement ad = ad("banner", "http://shop.test/item", "shop://item/7", "");
        // canHandleClick is a dry run: it answers true here without starting any activity.
        assertTrue(AdClickHandler.canHandleClick(app, ad, ad.getClickUrls()));
        assertNull("a dry run opens nothing", shadowOf(app).getNextStartedActivity());

        // No app handles the deep link: the http URL goes to the mini browser.
        AdClickHandler handler = AdClickHandler.getFactory().create(ad, ad.getClickUrls());
        // The deep link has no handler yet, so the http URL opens in AdActivity and becomes the
        // last open URL.
        assertTrue(handler.click(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://shop.test/item", handler.getLastOpenUrl());

        // An app handles the deep link, then the URL.
        ResolveInfo shop = new ResolveInfo();
        shop.activityInfo = new ActivityInfo();
        shop.activityInfo.packageName = "com.shop";
        shop.activityInfo.name = "com.shop.Main";
        // Registers an activity for exactly the intent IntentUtils builds for the deep link, so
        // the package manager now resolves it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(IntentUtils.getIntentForUri(app, "shop://item/7"), shop);
        // The same handler now picks the deep link over the URL because an app resolves it.
        assertTrue(handler.click(app));
        assertEquals("shop://item/7", shadowOf(app).getNextStartedActivity().getDataString());
        // An ad whose only URL is the handled custom scheme is opened with ACTION_VIEW rather than
        // the mini browser.
        Advertisement plain = ad("banner", "shop://item/7", null, "");
        assertTrue(AdClickHandler.getFactory().create(plain, plain.getClickUrls()).click(app));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        // Neither handled nor http: nothing opens.
        Advertisement unknown = ad("banner", "nowhere://x", "nowhere://y", "");
        assertFalse(AdClickHandler.canHandleClick(app, unknown, unknown.getClickUrls()));
        assertFalse(AdClickHandler.getFactory().create(unknown, unknown.getClickUrls()).click(app));
        // org.json accepts these unquoted keys. The ad has a deep link but no url at all.
        Advertisement noUrl = Advertisement.fromJson(new JSONObject("{id: n, type: banner, registrationKey: k, deepLink: 'nowhere://y'}"));
        assertFalse(AdClickHandler.canHandleClick(app, noUrl, noUrl.getClickUrls()));
        assertFalse(AdClickHandler.getFactory().create(noUrl, noUrl.getClickUrls()).click(app));
        // None of the failed clicks above started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNotificationAdOpensInAdActivity() throws Exception
    {
        Advertisement ad = ad("notification", "nowhere://x", null, ", \"iconUrl\": \"http://shop.test/icon.png\", \"contentUrl\": \"http://shop.test/offer\"");
        AdClickHandler handler = AdClickHandler.getFactory().create(ad, ad.getClickUrls());
        assertTrue(handler.click(app));
        assertEquals("notification://ad-notification", handler.getLastOpenUrl());
        Intent started = shadowOf(app).getNextStartedActivity();
        // Starts AdActivity from the captured intent. The page must be the WebView that is the
        // first child of the content view, loaded with loadDataWithBaseURL.
        ViewGroup content = Robolectric.buildActivity(AdActivity.class, started).setup().get().findViewById(android.R.id.content);
        String page = shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("http://shop.test/icon.png") && page.contains("http://shop.test/offer"));
    }

    @Test
    public void clickStateSurvivesABundleAndTheReturnNeedsAClick() throws Exception
    {
        server.answer("/back", "");
        Advertisement ad = ad("banner", "http://shop.test/item", null, "");
        Advertisement other = ad("other", "http://other.test/", null, "");
        final List<String> outcomes = new ArrayList<>();
        RequestListener<Void> listener = new RequestListener<Void>()
        {
            @Override
            public void onRequestFinished(Void result)
            {
                outcomes.add("finished");
            }

            @Override
            public void onRequestFailed(NorneRaException exception)
            {
                outcomes.add("failed");
            }
        };

        // Before any click, registerBackToApplication reports failure to the listener and sends no
        // request.
        PageClickTracker tracker = new PageClickTracker(ad, ad.getClickUrls());
        tracker.registerBackToApplication(app, listener);
        assertEquals("[failed]", outcomes.toString());
        assertTrue(server.requests().isEmpty());

        AdClickHandler handler = AdClickHandler.getFactory().create(ad, ad.getClickUrls());
        handler.click(app);
        tracker.registerClick(app);
        // The handler and the tracker write into the same Bundle, so their keys must not clash.
        Bundle state = new Bundle();
        handler.saveState(state);
        tracker.saveState(state);
        // A round trip through a Parcel proves the state survives real serialization and not just
        // an in-memory Bundle.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        state = parcel.readBundle(getClass().getClassLoader());

        // The handler is restored into one built for another ad, so the restored state must
        // override that ad's own.
        AdClickHandler restoredHandler = AdClickHandler.getFactory().create(other, other.getClickUrls());
        restoredHandler.restoreState(state);
        assertEquals("http://shop.test/item", restoredHandler.getLastOpenUrl());
        PageClickTracker restoredTracker = new PageClickTracker(other, other.getClickUrls());
        restoredTracker.restoreState(state);
        assertEquals(tracker, restoredTracker);

        // Moving the main looper clock by 2000 ms makes the elapsed time reported on return
        // exactly 2000.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        restoredTracker.registerBackToApplication(app, listener);
        // The back request is asynchronous, so the test waits for the second listener call before
        // checking the log.
        await(() -> outcomes.size() == 2);
        assertEquals("[failed, finished]", outcomes.toString());
        assertEquals(1, count("/back?elapsed=2000"));
    }

    @Test
    public void geofenceManagerHasOneInstance() throws Exception
    {
        // Asking with the application and with an Activity context must return the same manager
        // instance.
        GeofenceManager manager = GeofenceManager.getInstance(app);
        assertSame(manager, GeofenceManager.getInstance(Robolectric.buildActivity(android.app.Activity.class).get()));
    }
}
