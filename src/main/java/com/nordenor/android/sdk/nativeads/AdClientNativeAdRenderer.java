package com.nordenor.android.sdk.nativeads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenor.android.sdk.util.AdClientLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Puts a native ad's assets into the app's view: each into the child view tagged with its key,
 * e.g. "title_asset" or "icon_img". Text goes into a TextView; an image's URL becomes the
 * ImageView's content description, and the image is fetched off the main thread and set on it.
 * An image that fails leaves the view as it was.
 */
public class AdClientNativeAdRenderer {

    private static final String PRIVACY_ICON_KEY = "privacy_icon_img_asset";

    private final AdClientNativeAd nativeAd;

    AdClientNativeAdRenderer(AdClientNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public View getViewByKey(View view, String key) {
        return view.findViewWithTag(key);
    }

    void renderAssets(AdClientNativeAdView adClientNativeAdView) {
        for(Map.Entry<String, String> asset : nativeAd.getTextAssets().entrySet()) {
            View view = getViewByKey(adClientNativeAdView, asset.getKey());
            if(view instanceof TextView) {
                ((TextView) view).setText(asset.getValue());
            }
        }
        for(Map.Entry<String, ImageAsset> asset : nativeAd.getImageAssets().entrySet()) {
            View view = getViewByKey(adClientNativeAdView, asset.getKey());
            if(view instanceof ImageView) {
                String url = asset.getValue() != null ? asset.getValue().getUrl() : null;
                view.setContentDescription(url);
                if(url != null) {
                    loadImage((ImageView) view, url);
                }
            }
        }
    }

    private static void loadImage(final ImageView view, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if(bitmap != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (IOException ex) {
                    AdClientLog.e("AdClientSDK", "Error loading native ad image " + url, ex);
                }
            }
        }).start();
    }

    /** The views of the ad's assets, but for the privacy icon, which opens its own page. */
    public List<View> getClickableViews(View view) {
        List<View> clickableViews = new ArrayList<View>();
        List<String> keys = new ArrayList<String>(nativeAd.getTextAssets().keySet());
        keys.addAll(nativeAd.getImageAssets().keySet());
        for(String key : keys) {
            View assetView = getViewByKey(view, key);
            if(assetView != null && !PRIVACY_ICON_KEY.equals(key)) {
                clickableViews.add(assetView);
            }
        }
        return clickableViews;
    }

    public void setOnClickListener(View view, View.OnClickListener listener) {
        for(View clickableView : getClickableViews(view)) {
            clickableView.setOnClickListener(listener);
        }
    }
}
