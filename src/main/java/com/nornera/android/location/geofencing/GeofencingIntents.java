package com.nornera.android.location.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The intents that the system sends when a geofence is crossed.
 */
public final class GeofencingIntents
{
    public static final String ACTION_PROXIMITY_ALERT = "com.nornera.android.location.PROXIMITY_ALERT";

    private GeofencingIntents()
    {
    }

    /**
     * One broadcast for the app's proximity alerts, left mutable so that the system can add
     * whether the device entered or left. Without a context there is none: null.
     */
    public static PendingIntent getProximityAlertIntent(Context context)
    {
        if (context == null)
        {
            return null;
        }
        Intent intent = new Intent(ACTION_PROXIMITY_ALERT).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
