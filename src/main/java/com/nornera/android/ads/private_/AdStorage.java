package com.nornera.android.ads.private_;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.core.exception.NorneRaException;

/**
 * Keeps, per ad, the outcome of its last registration, click and return to the app: a time in
 * milliseconds, or "failure: " and the error's message.
 */
public class AdStorage
{
    public static final String REGISTRATION = "registration";

    public static final String CLICK = "click";

    public static final String BACK_TO_APPLICATION = "backToApplication";

    private static final String FAILURE = "failure: ";

    private final SharedPreferences preferences;

    private AdStorage(Context context)
    {
        preferences = context.getSharedPreferences("nornera_ads", Context.MODE_PRIVATE);
    }

    /**
     * The storage is the app's preferences file, so each instance reads and writes the same data.
     */
    public static AdStorage getInstance(Context context)
    {
        return new AdStorage(context);
    }

    public void saveRegistration(Advertisement advertisement, long timeMillis)
    {
        save(advertisement, REGISTRATION, String.valueOf(timeMillis));
    }

    public void saveRegistration(Advertisement advertisement, NorneRaException exception)
    {
        save(advertisement, REGISTRATION, FAILURE + exception.getMessage());
    }

    public void saveClick(Advertisement advertisement, long timeMillis)
    {
        save(advertisement, CLICK, String.valueOf(timeMillis));
    }

    public void saveClick(Advertisement advertisement, NorneRaException exception)
    {
        save(advertisement, CLICK, FAILURE + exception.getMessage());
    }

    public void saveBackToApplication(Advertisement advertisement, long elapsedMillis)
    {
        save(advertisement, BACK_TO_APPLICATION, String.valueOf(elapsedMillis));
    }

    public void saveBackToApplication(Advertisement advertisement, NorneRaException exception)
    {
        save(advertisement, BACK_TO_APPLICATION, FAILURE + exception.getMessage());
    }

    /**
     * What was kept for the ad under REGISTRATION, CLICK or BACK_TO_APPLICATION; null if nothing.
     */
    public String get(Advertisement advertisement, String event)
    {
        return preferences.getString(advertisement.getId() + "." + event, null);
    }

    private void save(Advertisement advertisement, String event, String value)
    {
        preferences.edit().putString(advertisement.getId() + "." + event, value).apply();
    }
}
