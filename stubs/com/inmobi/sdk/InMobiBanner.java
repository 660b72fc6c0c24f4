// Stand-in for the InMobi ad SDK (not served by any registry): a banner view. load() puts an ad
// made from the placement and the targeting in the view; a tap on it is an interaction.
package com.inmobi.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class InMobiBanner extends TextView {
    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner ad);
        void onAdLoadFailed(InMobiBanner ad, String reason);
        void onAdInteraction(InMobiBanner ad);
    }

    private final long placementId;
    private BannerAdListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
        setBackgroundColor(Color.rgb(120, 40, 160));
        setTextColor(Color.WHITE);
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                if (listener != null && getText().length() > 0) listener.onAdInteraction(InMobiBanner.this);
            }
        });
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * The share of the banner, in percent, that must be on screen to count as seen; the stand-in
     * counts no impressions.
     */
    public void setVisibilityThreshold(int percent) {
    }

    public void load() {
        final String error = InMobiSdk.loadError(placementId);
        InMobiSdk.post(new Runnable() {
            @Override public void run() {
                if (error == null) setText(InMobiSdk.ad(placementId));
                if (listener == null) return;
                if (error == null) listener.onAdLoadSucceeded(InMobiBanner.this);
                else listener.onAdLoadFailed(InMobiBanner.this, error);
            }
        });
    }
}
