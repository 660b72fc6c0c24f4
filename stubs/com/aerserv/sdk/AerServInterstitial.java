// Stand-in for the AerServ ad SDK (not served by any registry): a full-screen ad, loaded when
// built; show() reports its impression and, as the user closes it, its dismissal.
package com.aerserv.sdk;

public class AerServInterstitial {
    private final AerServConfig config;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        config.load();
    }

    public void show() {
        if (!config.loads()) return;
        config.report(AerServEvent.AD_IMPRESSION);
        config.report(AerServEvent.AD_DISMISSED);
    }
}
