// Stand-in for the Inneractive ad SDK (not served by any registry): video ad settings; with
// useTestAd() the interstitial shows a test ad.
package com.inneractive.api.ads.sdk;

public class InneractiveVideoConfig {
    boolean testAd;

    public InneractiveVideoConfig useTestAd() {
        testAd = true;
        return this;
    }
}
