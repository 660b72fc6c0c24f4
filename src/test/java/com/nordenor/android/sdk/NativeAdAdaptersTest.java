/*
 * Robolectric tests for four native-ad network adapters behind AdClientNativeAd. Each test wraps
 * an ad in a listener that logs loaded, failed, impression and clicked into events, attaches an
 * adapter, loads the ad, drains the main looper, and renders into one AdClientNativeAdView whose
 * slots are found by tag. The assertions read the rendered texts and images, how the targeting
 * reached the adapter, the URL of the next activity a click starts, and whether clicks still count
 * after destroy.
 */
package com.nordenor.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradero.nornera_unity_adapter.BannerTest;
import com.nordenor.android.sdk.listeners.AdClientNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.networks.adapters.nativeadapters.MobVistaNativeAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeadapters.MoPubNativeAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeadapters.MyTargetNativeAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeadapters.PubnativeNativeAdapter;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdAdaptersTest {

    /**
     * JUnit creates a new instance for each test, so the activity, the events and the view start
     * fresh every time.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    private final AdClientNativeAdView view = new AdClientNativeAdView(activity);

    /**
     * Tags each child with the asset key that rendering is expected to fill: five text slots and
     * three image slots.
     */
    public NativeAdAdaptersTest() {
        LinearLayout content = new LinearLayout(activity);
        for (String key : new String[] {"title_asset", "description_asset", "cta_asset", "rating_asset", "subtitle_asset"}) {
            TextView text = new TextView(activity);
            text.setTag(key);
            content.addView(text);
        }
        for (String key : new String[] {"icon_img", "main_img", "privacy_icon_img_asset"}) {
            ImageView image = new ImageView(activity);
            image.setTag(key);
            content.addView(image);
        }
        view.addView(content);
    }

    /**
     * Each callback appends one entry, so events keeps the order in which the adapter fired them.
     */
    private AdClientNativeAd ad(TargetingParams targeting) {
        AdClientNativeAd ad = new AdClientNativeAd(activity, targeting);
        ad.setListener(new AdClientNativeAdListener() {
            @Override public void onLoadedAd(AdClientNativeAd nativeAd, boolean fromSupportNetwork) { events.add("loaded"); }
            @Override public void onFailedToReceiveAd(AdClientNativeAd nativeAd, String reason) { events.add("failed " + reason); }
            @Override public void onReceivedAd(AdClientNativeAd nativeAd) { events.add("impression"); }
            @Override public void onClickedAd(AdClientNativeAd nativeAd) { events.add("clicked"); }
        });
        return ad;
    }

    private static TargetingParams targeting(int age, Gender gender) {
        TargetingParams targeting = new TargetingParams();
        targeting.setAge(age);
        targeting.setGender(gender);
        return targeting;
    }

    /**
     * Renders only when exactly one loaded event has arrived, so a failed load leaves the view
     * untouched and only the failure is asserted.
     */
    private void loadAndRender(AdClientNativeAd ad) {
        ad.load();
        shadowOf(Looper.getMainLooper()).idle();
        if (events.equals(Arrays.asList("loaded"))) ad.render(view);
    }

    private String text(String key) {
        return ((TextView) view.findViewWithTag(key)).getText().toString();
    }

    private void click(String key) {
        view.findViewWithTag(key).performClick();
    }

    /**
     * Reads the data URI of the next activity started on the application, which is where a click
     * is expected to open its URL.
     */
    private String nextOpenedUrl() {
        Application application = RuntimeEnvironment.getApplication();
        return shadowOf(application).getNextStartedActivity().getDataString();
    }

    @Test
    public void moPubLoadsTargetedAdClicksAndCountsOneImpression() throws Exception {
        TargetingParams targeting = targeting(30, Gender.FEMALE);
        Location location = new Location("gps");
        location.setLatitude(52.5);
        location.setLongitude(13.4);
        targeting.setLocation(location);
        AdClientNativeAd ad = ad(targeting);
        new MoPubNativeAdapter(ad, "unit-1");
        loadAndRender(ad);
        // A second render must not add another impression, since events later holds only one.
        ad.render(view);

        assertEquals("MoPub ad unit-1", text("title_asset"));
        // Age 30 and FEMALE are expected as m_age:30 and m_gender:f, followed by the location.
        assertEquals("Keywords: m_age:30,m_gender:f, near 52.5,13.4", text("description_asset"));
        assertEquals("Learn more", text("cta_asset"));
        assertTrue(text("rating_asset").matches("\\d\\.\\d"));
        assertEquals(StubServer.imagesUrl + "/mopub/unit-1/icon.png", view.findViewWithTag("icon_img").getContentDescription());
        ImageView privacyIcon = view.findViewWithTag("privacy_icon_img_asset");
        assertEquals(View.VISIBLE, privacyIcon.getVisibility());
        assertNotNull(privacyIcon.getDrawable());

        click("title_asset");
        // The expected sequence is exactly one loaded, one impression and one click.
        assertEquals(Arrays.asList("loaded", "impression", "clicked"), events);
        assertEquals("https://mopub.example/unit-1/click", nextOpenedUrl());
        privacyIcon.performClick();
        assertEquals("https://mopub.example/privacy", nextOpenedUrl());
    }

    @Test
    public void moPubKeywordsLeaveOutWhatIsNotSet() throws Exception {
        // Age 0 leaves out m_age, a null gender leaves out m_gender, and null targeting renders as
        // "Keywords: null"; events is cleared so that each round can render.
        String[] expected = {"Keywords: m_gender:m", "Keywords: m_age:25", "Keywords: null"};
        TargetingParams[] targetings = {targeting(0, Gender.MALE), targeting(25, null), null};
        for (int i = 0; i < expected.length; i++) {
            events.clear();
            AdClientNativeAd ad = ad(targetings[i]);
            new MoPubNativeAdapter(ad, "unit-2");
            loadAndRender(ad);
            assertEquals(expected[i], text("description_asset"));
        }
    }

    @Test
    public void moPubEmptyUnitIdFails() throws Exception {
        AdClientNativeAd ad = ad(null);
        new MoPubNativeAdapter(ad, "");
        loadAndRender(ad);
        // An empty unit id fails with NETWORK_NO_FILL, so nothing is rendered.
        assertEquals(Arrays.asList("failed NETWORK_NO_FILL"), events);
    }

    @Test
    public void mobVistaShowsFirstCampaignAndReportsClicks() throws Exception {
        AdClientNativeAd ad = ad(null);
        new MobVistaNativeAdapter(ad, "app-1", "key-1", "unit-3");
        loadAndRender(ad);
        assertEquals("MobVista app unit-3", text("title_asset"));
        assertEquals("Campaign for unit unit-3 of app app-1", text("description_asset"));
        // MobVista shows no privacy icon and, as the events below show, reports no impression.
        assertEquals(View.GONE, view.findViewWithTag("privacy_icon_img_asset").getVisibility());
        click("cta_asset");
        assertEquals(Arrays.asList("loaded", "clicked"), events);

        // After destroy a click is no longer counted, so events stays at two.
        ad.destroy();
        click("cta_asset");
        assertEquals(2, events.size());
    }

    @Test
    public void mobVistaFailsWithoutCampaignOrSetUp() throws Exception {
        // getNativeAd returns the wrapped ad; an empty unit id fails with "No campaign..." and an
        // empty key with a null reason, and both arrive in load order after one drain.
        new MobVistaNativeAdapter(ad(null), "app-1", "key-1", "").getNativeAd().load();
        new MobVistaNativeAdapter(ad(null), "app-1", "", "unit-3").getNativeAd().load();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed No campaign...", "failed null"), events);
    }

    @Test
    public void myTargetSendsCustomParamsAndMapsStoreAndWebBanners() throws Exception {
        TargetingParams targeting = targeting(30, Gender.FEMALE);
        targeting.setLanguage("de");
        AdClientNativeAd ad = ad(targeting);
        // With 2 the subtitle and rating render as Games and 1.2, with 3 the subtitle is a site
        // domain, and with 0 no ad is returned.
        new MyTargetNativeAdapter(ad, 2);
        loadAndRender(ad);
        // Gender is passed as a number, with FEMALE as 2 here and MALE as 1 below; the unset
        // language shows as null.
        assertEquals("For age 30, gender 2, lang de", text("description_asset"));
        assertEquals("Games", text("subtitle_asset"));
        assertEquals("1.2", text("rating_asset"));
        click("title_asset");
        assertEquals(Arrays.asList("loaded", "clicked"), events);

        events.clear();
        AdClientNativeAd webAd = ad(targeting(0, Gender.MALE));
        new MyTargetNativeAdapter(webAd, 3);
        loadAndRender(webAd);
        assertEquals("For age 0, gender 1, lang null", text("description_asset"));
        assertEquals("site3.example", text("subtitle_asset"));
    }

    @Test
    public void myTargetNoAdFailsWithReason() throws Exception {
        AdClientNativeAd ad = ad(null);
        new MyTargetNativeAdapter(ad, 0);
        loadAndRender(ad);
        assertEquals(Arrays.asList("failed No ad"), events);
    }

    @Test
    public void pubnativeTracksImpressionClickAndPrivacyUntilDestroyed() throws Exception {
        StubServer server = new StubServer();
        // Points the static image base at a local server that serves a 6x4 PNG as Pubnative's
        // content-info icon.
        StubServer.imagesUrl = server.url("");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.answer("/pubnative/content-info.png", 200, png.toByteArray());
        TargetingParams targeting = targeting(30, Gender.FEMALE);
        List<String> interests = new ArrayList<>(Arrays.asList("music"));
        targeting.setInterests(interests);
        AdClientNativeAd ad = ad(targeting);
        new PubnativeNativeAdapter(ad, "token", "feed");
        ad.load();
        // Changing the list after load must not reach the request, so the description still shows
        // only [music].
        interests.add("added after the request");
        shadowOf(Looper.getMainLooper()).idle();
        ad.render(view);
        assertEquals("For age 30, gender FEMALE, interests [music]", text("description_asset"));
        ImageView privacyIcon = view.findViewWithTag("privacy_icon_img_asset");
        // The icon arrives asynchronously, so await polls until the drawable is set; its width of
        // 6 matches the served PNG.
        BannerTest.await(() -> privacyIcon.getDrawable() != null);
        assertEquals(6, privacyIcon.getDrawable().getIntrinsicWidth());
        server.stop();

        click("title_asset");
        assertEquals(Arrays.asList("loaded", "impression", "clicked"), events);
        assertEquals("https://pubnative.example/feed/click", nextOpenedUrl());
        privacyIcon.performClick();
        // This URL is read from the activity, not the application, unlike the other opened URLs.
        assertEquals("https://pubnative.example/content-info", shadowOf(activity).getNextStartedActivity().getDataString());

        // After destroy the title click adds nothing, so events stays at three.
        ad.destroy();
        click("title_asset");
        assertEquals(3, events.size());
    }

    @Test
    public void pubnativeChildrenGetNoTargetingAndEmptyPlacementFails() throws Exception {
        TargetingParams targeting = targeting(30, Gender.FEMALE);
        // Child-directed targeting is expected to send no targeting at all, so the description
        // reads Untargeted.
        targeting.setForChildren(true);
        AdClientNativeAd ad = ad(targeting);
        new PubnativeNativeAdapter(ad, "token", "feed");
        loadAndRender(ad);
        assertEquals("Untargeted", text("description_asset"));

        events.clear();
        AdClientNativeAd failing = ad(null);
        new PubnativeNativeAdapter(failing, "token", "");
        loadAndRender(failing);
        // An empty placement fails with a reason that names both the app token and the placement.
        assertEquals(Arrays.asList("failed Pubnative: no app token or placement"), events);
    }
}
