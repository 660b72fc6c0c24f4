package com.nornera.android.ads.private_;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.net.URISyntaxException;

/**
 * Opens links in the "intent:" scheme, an intent written as a URI (Intent.toUri with
 * URI_INTENT_SCHEME), which no activity views as a plain address.
 */
public final class IntentHelper
{
    private IntentHelper()
    {
    }

    /**
     * Whether the URL is an "intent:" link that an installed activity handles.
     */
    public static boolean isCustomScheme(Context context, String url)
    {
        Intent intent = parse(url);
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static void open(Context context, String url)
    {
        Intent intent = parse(url);
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Intent parse(String url)
    {
        if (url == null || !url.startsWith("intent:"))
        {
            return null;
        }
        try
        {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // As a browser does: only browsable activities, never a component named by the link.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            return intent;
        }
        catch (URISyntaxException e)
        {
            return null;
        }
    }
}
