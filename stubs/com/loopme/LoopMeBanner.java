// Stand-in for the LoopMe ad SDK (not served by any registry): a banner bound to the app's view.
// A load with a non-empty app key succeeds and an empty one fails, heard on the main looper;
// show() puts the ad in the bound view as soon as it is loaded, dismiss() takes it out, and a tap
// on it is a click.
package com.loopme;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.loopme.common.LoopMeError;

public class LoopMeBanner {
    public interface Listener {
        void onLoopMeBannerLoadSuccess(LoopMeBanner banner);
        void onLoopMeBannerLoadFail(LoopMeBanner banner, LoopMeError error);
        void onLoopMeBannerShow(LoopMeBanner banner);
        void onLoopMeBannerHide(LoopMeBanner banner);
        void onLoopMeBannerClicked(LoopMeBanner banner);
    }

    private final String appKey;
    private final TextView ad;
    private Listener listener;
    private FrameLayout container;
    private boolean loaded, showing;

    private LoopMeBanner(String appKey, Activity activity) {
        this.appKey = appKey;
        ad = new TextView(activity);
        ad.setBackgroundColor(Color.rgb(230, 90, 20));
        ad.setTextColor(Color.BLACK);
        ad.setText("LoopMe ad " + appKey);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (listener != null) listener.onLoopMeBannerClicked(LoopMeBanner.this);
            }
        });
    }

    public static LoopMeBanner getInstance(String appKey, Activity activity) {
        return new LoopMeBanner(appKey, activity);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void bindView(FrameLayout container) {
        this.container = container;
    }

    public void load() {
        final boolean loads = appKey != null && !appKey.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                loaded = loads;
                if (listener != null) {
                    if (loads) listener.onLoopMeBannerLoadSuccess(LoopMeBanner.this);
                    else listener.onLoopMeBannerLoadFail(LoopMeBanner.this, new LoopMeError("no app key"));
                }
                if (showing) display();
            }
        });
    }

    public void show() {
        showing = true;
        display();
    }

    public void dismiss() {
        showing = false;
        if (ad.getParent() == null) return;
        container.removeView(ad);
        if (listener != null) listener.onLoopMeBannerHide(this);
    }

    private void display() {
        if (!loaded || container == null || ad.getParent() != null) return;
        container.addView(ad);
        if (listener != null) listener.onLoopMeBannerShow(this);
    }
}
