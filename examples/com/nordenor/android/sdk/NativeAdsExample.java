/*
 * For each native ad network adapter, builds an AdClientNativeAd with shared targeting, attaches
 * the adapter through a factory lambda and loads the ad. Only if the listener reports a load does
 * it render the ad into a view tree whose children carry the asset tags. It then waits for images,
 * prints texts and images, clicks the title and the privacy icon, prints any started activity, and
 * clicks again after destroy. Every image the adapters fetch comes from a StubServer whose base
 * URL is placed in StubServer.imagesUrl before any adapter is made.
 */
package com.nordenor.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenor.android.sdk.listeners.AdClientNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.NativeAdNetworkAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeadapters.MobVistaNativeAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeadapters.MoPubNativeAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeadapters.MyTargetNativeAdapter;
import com.nordenor.android.sdk.networks.adapters.nativeadapters.PubnativeNativeAdapter;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Plays an app that shows one native ad from each support network: it loads the ad, renders it
 * into its own view, clicks it and destroys it, printing what its listener hears and what the
 * view shows. The networks' images are served by the stand-in server: a solid-colour PNG each.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdsExample {

    /**
     * Tags on the TextViews the ad renders into; the texts are printed in this order.
     */
    private static final String[] TEXT_KEYS = {"title_asset", "description_asset", "cta_asset", "rating_asset", "subtitle_asset"};
    /**
     * Tags on the ImageViews; imagesShown and the printout both walk these.
     */
    private static final String[] IMAGE_KEYS = {"icon_img", "main_img", "privacy_icon_img_asset"};

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Lets the adapter lambdas throw checked exceptions, which java.util.function.Function does
     * not allow.
     */
    interface AdapterFactory {
        NativeAdNetworkAdapter create(AdClientNativeAd ad) throws Exception;
    }

    @Test
    public void showNativeAds() throws Exception {
        StubServer server = new StubServer();
        // A static field, set before any adapter is created so that image addresses resolve
        // against this server.
        StubServer.imagesUrl = server.url("");
        // Each ad path serves a 64x64 blue icon and the same 320x160 green picture under three
        // file names, so whichever main-image name an adapter asks for is answered.
        for (String ad : new String[] {"/mopub/mopub-unit", "/mobvista/mobvista-unit", "/mytarget/42", "/mytarget/43", "/pubnative/feed"}) {
            server.answer(ad + "/icon.png", 200, png(64, 64, Color.BLUE));
            for (String main : new String[] {"/main.png", "/image.png", "/banner.png"}) {
                server.answer(ad + main, 200, png(320, 160, Color.GREEN));
            }
        }
        server.answer("/pubnative/content-info.png", 200, png(16, 16, Color.GRAY));

        TargetingParams targeting = new TargetingParams();
        targeting.setAge(30);
        targeting.setGender(Gender.FEMALE);
        targeting.setLanguage("en");
        targeting.setInterests(Arrays.asList("music", "travel"));
        Location location = new Location("gps");
        location.setLatitude(52.52);
        location.setLongitude(13.40);
        targeting.setLocation(location);

        // The cases with an empty id or id 0 exercise the failure path; show returns for them once
        // the listener reports no load.
        show("MoPub", targeting, ad -> new MoPubNativeAdapter(ad, "mopub-unit"));
        show("MoPub, no unit id", targeting, ad -> new MoPubNativeAdapter(ad, ""));
        show("MobVista", targeting, ad -> new MobVistaNativeAdapter(ad, "app-id", "app-key", "mobvista-unit"));
        show("MobVista, no campaign", targeting, ad -> new MobVistaNativeAdapter(ad, "app-id", "app-key", ""));
        show("myTarget, store", targeting, ad -> new MyTargetNativeAdapter(ad, 42));
        show("myTarget, web", targeting, ad -> new MyTargetNativeAdapter(ad, 43));
        show("myTarget, no ad", targeting, ad -> new MyTargetNativeAdapter(ad, 0));
        show("Pubnative", targeting, ad -> new PubnativeNativeAdapter(ad, "app-token", "feed"));
        show("Pubnative, no placement", targeting, ad -> new PubnativeNativeAdapter(ad, "app-token", ""));
        server.stop();
    }

    private static byte[] png(int width, int height, int color) {
        // An ARGB_8888 bitmap filled with one colour and saved as PNG. PNG is lossless, so the
        // quality value of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Whether each image view with an address holds its image, once fetched. */
    private static boolean imagesShown(View view) {
        for (String key : IMAGE_KEYS) {
            ImageView image = view.findViewWithTag(key);
            // An image view with a content description is taken to be one the ad gave an address
            // to. The check stays false while any such view lacks a drawable; views without a
            // description count as done.
            if (image.getContentDescription() != null && image.getDrawable() == null) return false;
        }
        return true;
    }

    private void show(String name, TargetingParams targeting, AdapterFactory factory) throws Exception {
        System.out.println("== " + name);
        // A one-element array, so the anonymous listener can set the flag despite capturing only
        // effectively final locals.
        final boolean[] loaded = {false};
        AdClientNativeAd ad = new AdClientNativeAd(activity, targeting);
        ad.setListener(new AdClientNativeAdListener() {
            @Override public void onLoadedAd(AdClientNativeAd nativeAd, boolean fromSupportNetwork) {
                loaded[0] = true;
                System.out.println("listener: loaded");
            }
            @Override public void onFailedToReceiveAd(AdClientNativeAd nativeAd, String reason) {
                System.out.println("listener: failed, " + reason);
            }
            @Override public void onReceivedAd(AdClientNativeAd nativeAd) {
                System.out.println("listener: impression");
            }
            @Override public void onClickedAd(AdClientNativeAd nativeAd) {
                System.out.println("listener: clicked");
            }
        });
        // Called before load, so the adapter is created for this ad before it loads.
        factory.create(ad);
        ad.load();
        // Runs the work queued on the main looper so load callbacks have fired before the flag is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        if (!loaded[0]) return;

        AdClientNativeAdView view = new AdClientNativeAdView(activity);
        // Children are found by tag, so their order and the extra LinearLayout do not matter to
        // render.
        LinearLayout content = new LinearLayout(activity);
        for (String key : TEXT_KEYS) {
            TextView text = new TextView(activity);
            text.setTag(key);
            content.addView(text);
        }
        for (String key : IMAGE_KEYS) {
            ImageView image = new ImageView(activity);
            image.setTag(key);
            content.addView(image);
        }
        view.addView(content);
        ad.render(view);
        // Polls up to 500 times at 10 ms, about 5 s, letting image fetches finish and post their
        // drawables; it prints whatever is present afterwards.
        for (int i = 0; i < 500 && !imagesShown(view); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (String key : TEXT_KEYS) {
            System.out.println(key + ": " + ((TextView) view.findViewWithTag(key)).getText());
        }
        for (String key : IMAGE_KEYS) {
            ImageView image = view.findViewWithTag(key);
            Drawable drawable = image.getDrawable();
            // A positive intrinsic width prints a size, such as image 64x64 for the icon. A
            // drawable with no size, such as a ColorDrawable, which reports -1, prints its class
            // name instead.
            String shown = drawable == null ? "no image" : drawable.getIntrinsicWidth() > 0
                    ? "image " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight() : "a " + drawable.getClass().getSimpleName();
            System.out.println(key + ": " + shown + (image.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }

        System.out.println("app: clicks the title");
        view.findViewWithTag("title_asset").performClick();
        printOpened();
        View privacyIcon = view.findViewWithTag("privacy_icon_img_asset");
        // Clicked only when the icon is visible and has a click listener.
        if (privacyIcon.getVisibility() == View.VISIBLE && privacyIcon.hasOnClickListeners()) {
            System.out.println("app: clicks the privacy icon");
            privacyIcon.performClick();
            printOpened();
        }
        // The title is clicked after destroy to show in the output whether the listener still
        // hears a click.
        ad.destroy();
        System.out.println("app: destroyed the ad, clicks the title again");
        view.findViewWithTag("title_asset").performClick();
    }

    private void printOpened() {
        // Reading the intent removes it from the application's queue, so each call reports only
        // activities started since the previous one; nothing is printed when there are none.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent != null) {
            System.out.println("opened: " + intent.getDataString());
        }
    }
}
