package com.nornera.android.location.geofencing;

import android.content.Context;

import java.util.Collection;

/**
 * Told when the device enters or leaves geofences.
 */
public interface GeofencingEventsListener
{
    void onGeofenceEvent(Context context, int eventType, Collection<SimpleGeofence> geofences);
}
