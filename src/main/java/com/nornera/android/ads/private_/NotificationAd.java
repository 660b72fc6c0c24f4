package com.nornera.android.ads.private_;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad of the type "notification": an icon and a page of content, shown by AdActivity.
 */
public class NotificationAd extends Advertisement
{
    private final String iconUrl;

    private final String contentUrl;

    NotificationAd(JSONObject json) throws JSONException
    {
        super(json);
        iconUrl = json.optString("iconUrl", null);
        contentUrl = json.optString("contentUrl", null);
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getContentUrl()
    {
        return contentUrl;
    }
}
