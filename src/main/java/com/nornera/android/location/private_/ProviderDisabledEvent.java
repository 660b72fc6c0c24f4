package com.nornera.android.location.private_;

import android.location.Location;

import com.nornera.android.location.Event;

/**
 * A location fix, and whether it answers a request that was outstanding when it came.
 */
public class ProviderDisabledEvent implements Event
{
    private final Location location;
    private final boolean requested;

    public ProviderDisabledEvent(Location location, boolean requested)
    {
        this.location = location;
        this.requested = requested;
    }

    public Location getLocation()
    {
        return location;
    }

    public boolean wasRequested()
    {
        return requested;
    }
}
