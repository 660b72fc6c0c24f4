package com.nornera.android.ads.core;

import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * Where a click on an ad leads: its URL, and a deep link that an installed app may open instead.
 */
public class AdClickUrls implements Serializable
{
    private final String url;

    @Nullable
    private final String deepLink;

    public AdClickUrls(String url, @Nullable String deepLink)
    {
        this.url = url;
        this.deepLink = deepLink;
    }

    public String getUrl()
    {
        return url;
    }

    @Nullable
    public String getDeepLink()
    {
        return deepLink;
    }
}
