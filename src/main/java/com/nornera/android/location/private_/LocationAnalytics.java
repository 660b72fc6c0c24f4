package com.nornera.android.location.private_;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.core.communication.RequestOverview;

/**
 * Keeps count, in the app's private storage, of the requests the location SDK made.
 */
public final class LocationAnalytics
{

    private static final String PREFERENCES = "com.nornera.android.location.analytics";
    private static final String REQUESTS = "requests";

    private final SharedPreferences preferences;

    private LocationAnalytics(Context context)
    {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The counts live in storage, so each instance sees the same ones.
     */
    public static LocationAnalytics getInstance(Context context)
    {
        return new LocationAnalytics(context);
    }

    public void logRequestPerformed(RequestOverview requestOverview)
    {
        synchronized (LocationAnalytics.class)
        {
            preferences.edit().putLong(REQUESTS, getRequestCount() + 1).apply();
        }
    }

    public long getRequestCount()
    {
        return preferences.getLong(REQUESTS, 0);
    }
}
