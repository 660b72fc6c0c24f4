/*
 * Lazily created singleton that receives geofencing events: GeofenceEventsHandler gets each event
 * with a Context and forwards it to the shared instance through getInstance.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.location.geofencing.GeofencingEventsListener;
import com.nornera.android.location.geofencing.SimpleGeofence;

import java.util.Collection;

public class GeofenceManager
{

    @AccessedByTests
    private static GeofenceManager instance;

    /**
     * Only the first caller's context reaches AppContext; later getInstance calls return the
     * existing instance and ignore their context.
     */
    private GeofenceManager(Context context)
    {
        AppContext.set(context);
    }

    public static GeofenceManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new GeofenceManager(context);
        }
        return instance;
    }

    public String getName()
    {
        return "cpv";
    }

    private void handleGeofenceEvent(int eventType, Collection<SimpleGeofence> triggeredGeofences)
    {

    }

    public static class GeofenceEventsHandler implements GeofencingEventsListener
    {

        public GeofenceEventsHandler()
        {

        }

        /**
         * Holds no state; each event goes to the shared manager, which is created with this
         * context if none exists yet.
         */
        @Override
        public void onGeofenceEvent(Context context, int eventType, Collection<SimpleGeofence> geofences)
        {
            getInstance(context).handleGeofenceEvent(eventType, geofences);
        }
    }
}
