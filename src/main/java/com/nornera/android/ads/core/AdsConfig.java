package com.nornera.android.ads.core;

import com.nornera.android.core.log.CriticalErrorManager;

/**
 * Settings of the ads: the address of the ad server, which the app sets before it loads an ad.
 */
public final class AdsConfig
{
    public enum Errors implements CriticalErrorManager.Source
    {
        REPORT_CONFIG
    }

    private static volatile String adServerUrl;

    private AdsConfig()
    {
    }

    public static void setAdServerUrl(String url)
    {
        adServerUrl = url;
    }

    public static String getAdServerUrl()
    {
        return adServerUrl;
    }
}
