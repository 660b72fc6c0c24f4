// Stand-in for the InMobi ad SDK (not served by any registry): a full-screen ad. Once loaded it is
// ready; show() lays it over the activity, and a tap on it is an interaction that closes it.
package com.inmobi.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class InMobiInterstitial {
    public interface InterstitialAdListener {
        void onAdLoadSucceeded(InMobiInterstitial ad);
        void onAdLoadFailed(InMobiInterstitial ad, String reason);
        void onAdDisplayed(InMobiInterstitial ad);
        void onAdInteraction(InMobiInterstitial ad);
        void onAdDismissed(InMobiInterstitial ad);
    }

    private final Activity activity;
    private final long placementId;
    private final InterstitialAdListener listener;
    private boolean ready;

    public InMobiInterstitial(Activity activity, long placementId, InterstitialAdListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        // Here the outcome depends only on the stored account id and the sign of the placement id,
        // with no network request. The InMobi SDK fetches ads over the network and can fail for
        // other reasons.
        final String error = InMobiSdk.loadError(placementId);
        InMobiSdk.post(new Runnable() {
            @Override public void run() {
                ready = error == null;
                if (error == null) listener.onAdLoadSucceeded(InMobiInterstitial.this);
                else listener.onAdLoadFailed(InMobiInterstitial.this, error);
            }
        });
    }

    public void show() {
        if (!ready) return;
        ready = false;
        final TextView ad = new TextView(activity);
        ad.setBackgroundColor(Color.rgb(80, 20, 110));
        ad.setTextColor(Color.WHITE);
        ad.setText(InMobiSdk.ad(placementId));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                listener.onAdInteraction(InMobiInterstitial.this);
                ((ViewGroup) ad.getParent()).removeView(ad);
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
        activity.addContentView(ad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdDisplayed(this);
    }
}
