package com.nornera.android.location.private_;

import android.location.Location;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.ModuleCallback;

/**
 * Adapts ModuleCallback to locations. Errors go to onFailure. Results go to onLocationResult with
 * the event's location and its wasRequested flag as the second argument.
 */
public abstract class LocationCallback extends ModuleCallback<ProviderDisabledEvent>
{
    public LocationCallback(LocationModule listener)
    {
        super(listener);
    }

    @Override
    public void onError(LocationError error)
    {
        onFailure(error);
    }

    @Override
    public void onResult(ProviderDisabledEvent value)
    {
        onLocationResult(value.getLocation(), value.wasRequested());
    }

    /**
     * This method is called when a location result is available
     *
     * @param location        the location result
     * @param wasRequested    <code>true</code> if the location answers a pending request.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public abstract void onLocationResult(Location location, boolean wasRequested);


    /**
     * This method is called when a location request has failed
     *
     * @param failureReason the reason for failure
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public abstract void onFailure(LocationError failureReason);
}
