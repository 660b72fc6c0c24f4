/*
 * Builds an ad from the ad server's JSON and keeps it as a serializable value, so it can travel in
 * an intent to AdActivity. fromJson picks the subclass by the "type" field. The constructor reads
 * required fields with getString, which throws JSONException when they are absent, and reads
 * optional ones with defaults. equals and hashCode cover every field.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdClickUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * One ad as the ad server gives it: what it shows, where a click leads and the addresses that
 * track its impression, its click and the return to the app. "id", "type" and "registrationKey"
 * are required.
 */
public class Advertisement implements Serializable
{
    private final String id;

    private final String type;

    private final String text;

    private final String registrationKey;

    /**
     * LinkedHashSet keeps the keys in array order and drops repeats, so ["a","b","a"] gives a, b.
     */
    private final LinkedHashSet<String> additionalKeys = new LinkedHashSet<String>();

    private final String clickRegistrationUrl;

    private final String backToApplicationUrl;

    private final AdClickUrls clickUrls;

    protected Advertisement(JSONObject json) throws JSONException
    {
        id = json.getString("id");
        type = json.getString("type");
        // Text defaults to an empty string rather than null, so equals can call text.equals
        // directly.
        text = json.optString("text", "");
        registrationKey = json.getString("registrationKey");
        JSONArray keys = json.optJSONArray("additionalKeys");
        // A missing additionalKeys array stops the loop at once and leaves the set empty.
        for (int i = 0; keys != null && i < keys.length(); i++)
        {
            additionalKeys.add(keys.getString(i));
        }
        // Missing tracking URLs stay null; equals compares them with Objects.equals.
        clickRegistrationUrl = json.optString("clickRegistrationUrl", null);
        backToApplicationUrl = json.optString("backToApplicationUrl", null);
        clickUrls = new AdClickUrls(json.optString("url", null), json.optString("deepLink", null));
    }

    /**
     * A NotificationAd for the type "notification", else an Advertisement.
     */
    public static Advertisement fromJson(JSONObject json) throws JSONException
    {
        // optString gives an empty string for a missing type, so the plain constructor runs and
        // its getString("type") then throws.
        return "notification".equals(json.optString("type")) ? new NotificationAd(json) : new Advertisement(json);
    }

    public String getId()
    {
        return id;
    }

    public String getType()
    {
        return type;
    }

    public String getText()
    {
        return text;
    }

    public String getRegistrationKey()
    {
        return registrationKey;
    }

    public Set<String> getAdditionalKeys()
    {
        return additionalKeys;
    }

    public String getClickRegistrationUrl()
    {
        return clickRegistrationUrl;
    }

    public String getBackToApplicationUrl()
    {
        return backToApplicationUrl;
    }

    public AdClickUrls getClickUrls()
    {
        return clickUrls;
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
        Advertisement that = (Advertisement) o;
        // getString returns a string or throws, so id, type and registrationKey are never null and
        // are compared directly.
        return id.equals(that.id) && type.equals(that.type) && text.equals(that.text) && registrationKey.equals(that.registrationKey)
                && additionalKeys.equals(that.additionalKeys) && Objects.equals(clickRegistrationUrl, that.clickRegistrationUrl)
                && Objects.equals(backToApplicationUrl, that.backToApplicationUrl) && clickUrls.equals(that.clickUrls);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id, type, text, registrationKey, additionalKeys, clickRegistrationUrl, backToApplicationUrl, clickUrls);
    }

    @Override
    public String toString()
    {
        // Prints only id and type, for example {id: 7, type: notification}.
        return "{id: " + id + ", type: " + type + "}";
    }
}
