// Stand-in for the AerServ ad SDK (not served by any registry): a banner view. configure() loads
// an ad for the placement; show() puts the ad's text in the view; play() and pause() start and
// stop a loaded ad, kill() ends it.
package com.aerserv.sdk;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AerServBanner extends TextView {
    private AerServConfig config;
    private boolean playing, killed;

    public AerServBanner(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0, 90, 160));
        setTextColor(Color.WHITE);
    }

    public void configure(AerServConfig config) {
        this.config = config;
        config.load();
    }

    public void show() {
        if (config != null && config.loads()) setText("AerServ ad " + config.placement);
    }

    public void play() {
        if (config == null || !config.loads() || killed || playing) return;
        playing = true;
        config.report(AerServEvent.AD_IMPRESSION);
    }

    public void pause() {
        playing = false;
    }

    public void kill() {
        playing = false;
        killed = true;
        config = null;
    }
}
