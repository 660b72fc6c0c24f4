/*
 * Holds an ad's two click targets as a serializable value. equals and hashCode cover both fields,
 * and two null deep links count as equal.
 */
package com.nornera.android.ads.core;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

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

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        AdClickUrls that = (AdClickUrls) o;
        // Objects.equals accepts null on either side, which matters because Advertisement passes
        // null for a missing url or deepLink.
        return Objects.equals(url, that.url) && Objects.equals(deepLink, that.deepLink);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(url, deepLink);
    }
}
