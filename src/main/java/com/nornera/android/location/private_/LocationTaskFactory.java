package com.nornera.android.location.private_;

import com.nornera.android.location.Event;

/**
 * A request for a location: broadcast it, and LocationScanner answers its callback.
 */
public class LocationTaskFactory implements Event
{
    private final LocationCallback callback;

    public LocationTaskFactory(LocationCallback callback)
    {
        this.callback = callback;
    }

    public LocationCallback getCallback()
    {
        return callback;
    }
}
