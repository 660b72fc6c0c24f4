package com.nornera.android.location.geofencing;

/**
 * A geofence that the device entered or left, as handed to GeofencingEventsListener.
 */
public class SimpleGeofence
{
}
