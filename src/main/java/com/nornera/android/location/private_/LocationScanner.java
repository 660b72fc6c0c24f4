/*
 * Answers location requests that arrive as LocationTaskFactory events, either from a recent fix or
 * by asking the GPS and network providers for a single update, and it also listens to passive
 * updates. onStart must run first: it fetches the LocationManager that every other path uses and
 * subscribes to the requests; onPause and onStop remove the updates. Requests that need a fresh
 * fix are wrapped and held in pendingCallbacks under one shared request with one timeout.
 * onLocationChanged broadcasts every fix, and for a GPS or network fix it also answers and clears
 * all waiters. requestPending, lastFixTime and pendingCallbacks are the state these paths share.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.EventSubscriber;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationModule;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Listens to the LocationManager itself, acts as a module for the component's runner, and hands
 * uncaught exceptions back to the component.
 */
public class LocationScanner implements LocationListener, LocationModule, Thread.UncaughtExceptionHandler
{
    public static final String LOG_TAG = Logger.makeTag(LocationScanner.class);

    /**
     * A fix counts as fresh for isStale for this long after its callback: 2000 ms.
     */
    @VisibleForTesting
    static final long FRESHNESS_THRESHOLD_MS = TimeUnit.SECONDS.toMillis(2);
    /**
     * Largest gap between the GPS and network last-known fix times at which
     * getBestLastKnownLocation still chooses by accuracy; beyond 2 minutes the newer fix wins.
     */
    private static final long MAX_FIX_AGE_MS = TimeUnit.MINUTES.toMillis(2);
    /**
     * Minimum time between passive updates asked for in onStart, 30 000 ms, paired there with a
     * 100 m minimum distance.
     */
    private static final long PASSIVE_UPDATE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30);

    @VisibleForTesting
    protected LocationManager locationManager;
    @VisibleForTesting
    protected LocationComponent locationComponent;

    /**
     * True from the moment single updates are asked for until a GPS or network fix arrives or the
     * timeout fires; while true, new stale requests only join pendingCallbacks.
     */
    private boolean requestPending;
    /**
     * Elapsed-realtime milliseconds of the last onLocationChanged callback; zero until the first
     * one, which isStale treats as no fix at all.
     */
    private long lastFixTime;
    /**
     * Wrappers waiting on the shared request; emptied after delivery, timeout or stop.
     */
    private Set<LocationCallbackWrapper> pendingCallbacks;

    @VisibleForTesting
    public LocationScanner(LocationComponent locationComponent)
    {
        this.locationComponent = locationComponent;
        pendingCallbacks = new HashSet<>();
    }

    /**
     * Returns whatever the factory registered with FactoryManager for LocationScanner builds, cast
     * to LocationScanner; with no factory, builds this class directly.
     */
    public static LocationScanner create(LocationComponent locationComponent)
    {
        ScannerFactory factory = (ScannerFactory) FactoryManager.getFactory(LocationScanner.class);
        return factory == null ? new LocationScanner(locationComponent) : (LocationScanner) factory.create(locationComponent);
    }

    @VisibleForTesting
    private void scheduleDelivery(final LocationCallbackWrapper callbackWrapper)
    {
        // Snapshot of the wrapper's count now; the wrapper raises it whenever a result reaches it,
        // so a changed count at timeout means this waiter was answered.
        final int callCount = callbackWrapper.callCount;
        locationComponent.getRunner().postDelayed(this, new Runnable()
        {
            public void run()
            {
                // Only when no result reached this wrapper meanwhile: clears the pending flag and
                // fails every waiter with a timeout, copying the set first because it is cleared
                // right after.
                if (callCount == callbackWrapper.callCount)
                {
                    requestPending = false;
                    locationComponent.getRunner().publish(LocationError.timeout(), new HashSet<LocationCallback>(pendingCallbacks));
                    pendingCallbacks.clear();
                }
            }
        }, getRequestTimeout(), TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the better of the GPS and network last-known fixes, or null when neither exists.
     * Example: a GPS fix at 0 ms and a network fix at 180 000 ms give a delta of -180 000, beyond
     * 120 000, so the newer network fix wins; with fixes 60 000 ms apart the smaller accuracy
     * radius wins, and a tie goes to network.
     */
    private Location getBestLastKnownLocation()
    {
        Location lastKnownLocationGps = null;
        Location lastKnownLocationNetwork = null;

        // GPS needs fine permission while network accepts fine or coarse; a provider without
        // permission is treated as having no fix.
        if (hasFineLocationPermission())
        {
            try
            {
                // A NullPointerException from the platform call is logged and treated as no fix,
                // so the other provider can still answer.
                lastKnownLocationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            catch(NullPointerException e)
            {
                Log.w(LOG_TAG, "Location Manager getLastKnownLocation has thrown a null pointer exception");
            }
        }

        if (hasLocationPermission())
        {
            try
            {
                lastKnownLocationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            catch(NullPointerException e)
            {
                Log.w(LOG_TAG, "Location Manager getLastKnownLocation has thrown a null pointer exception");
            }
        }

        Location bestLocation;
        // With at most one fix, that one, or null, is returned.
        if (lastKnownLocationGps == null || lastKnownLocationNetwork == null)
        {
            bestLocation = lastKnownLocationGps != null ? lastKnownLocationGps : lastKnownLocationNetwork;
        }
        else
        {
            // Positive when the GPS fix is newer; Location.getTime is wall-clock milliseconds.
            long timeDelta = lastKnownLocationGps.getTime() - lastKnownLocationNetwork.getTime();
            if (Math.abs(timeDelta) > MAX_FIX_AGE_MS)
            {
                // prefer the newer fix
                bestLocation = timeDelta <= 0 ? lastKnownLocationNetwork : lastKnownLocationGps;
            }
            else
            {
                // prefer the more accurate fix
                bestLocation = lastKnownLocationGps.getAccuracy() < lastKnownLocationNetwork.getAccuracy() ?
                        lastKnownLocationGps : lastKnownLocationNetwork;
            }
        }

        return bestLocation;
    }

    /**
     * Kept separate so tests can supply their own LocationManager; onStart calls it once and
     * stores the result.
     */
    @VisibleForTesting
    protected LocationManager getLocationManager(Context context)
    {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onStart()
    {
        locationManager = getLocationManager(locationComponent.getContext());
        // Each LocationTaskFactory event becomes one requestLocation call with the callback it
        // carries.
        locationComponent.getRunner().subscribe(LocationTaskFactory.class, new EventSubscriber<LocationTaskFactory>(this)
        {
            @Override
            public void onEvent(LocationTaskFactory value)
            {
                requestLocation(value.getCallback());
            }
        });

        // Passive updates need fine permission and an enabled passive provider; they reuse this
        // listener, so their fixes also refresh lastFixTime and are broadcast.
        if (hasFineLocationPermission())
        {
            if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
            {
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, PASSIVE_UPDATE_INTERVAL_MS, 100, this,
                        locationComponent.getLooperProvider().getLooper());
            }
        }
    }

    /**
     * Chooses one answer: join or start a single-update request when the last fix is stale and GPS
     * or network is usable; deliver the best last-known location at once when the last fix is
     * fresh; otherwise fail with unavailable. Example: a fix 1500 ms ago is delivered immediately,
     * while 3000 ms ago with GPS on starts or joins a request.
     */
    @VisibleForTesting
    protected void requestLocation(LocationCallback locationCallback)
    {
        // Each check also needs the permission and the scan config's switch for that provider.
        boolean isGpsEnabled = isGpsEnabled();
        boolean isNetworkEnabled = isNetworkEnabled();

        final LocationCallbackWrapper callbackWrapper = new LocationCallbackWrapper(locationCallback);

        if (isStale() && (isGpsEnabled || isNetworkEnabled))
        {
            pendingCallbacks.add(callbackWrapper);

            // Only the first waiter starts the provider requests and the timeout; later waiters
            // ride on them.
            if (!requestPending)
            {
                if (isGpsEnabled || isNetworkEnabled)
                {
                    scheduleDelivery(callbackWrapper);
                }

                // Both providers are asked when both are enabled; the first GPS or network fix to
                // arrive answers every waiter.
                if (isGpsEnabled)
                {
                    locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, locationComponent.getLooperProvider().getLooper());
                }
                if (isNetworkEnabled)
                {
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, locationComponent.getLooperProvider().getLooper());
                }
                requestPending = true;
            }
        }
        else if (!isStale())
        {
            // A fresh fix only shows that a callback came recently; what is delivered is still the
            // best last-known location, flagged as not requested.
            Location location = getCurrentLocation();
            locationComponent.getRunner().deliver(new ProviderDisabledEvent(location, false), Collections.singletonList(callbackWrapper));
        }
        else
        {
            // Stale with neither provider usable: only this caller is failed, and existing waiters
            // are untouched.
            locationComponent.getRunner().publish(LocationError.unavailable(), Collections.singletonList(callbackWrapper));
        }
    }

    /**
     * Done as a runner task: waiters are dropped without an answer, updates are removed, and the
     * module leaves the registry.
     */
    @Override
    public void onStop()
    {
        locationComponent.getRunner().execute(this, new Runnable()
        {
            public void run()
            {
                pendingCallbacks.clear();
                locationManager.removeUpdates(LocationScanner.this);
                locationComponent.getModuleRegistry().unregister(LocationScanner.this);
            }
        });
    }

    /**
     * Stops passive and single updates but keeps the waiters and the pending flag, leaving them to
     * the timeout.
     */
    @Override
    public void onPause()
    {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onReady()
    {

    }

    /**
     * Needs fine or coarse permission, the scan config's network switch and the enabled provider;
     * permission is checked first, so the manager is not queried without it.
     */
    @VisibleForTesting
    protected boolean isNetworkEnabled()
    {
        return hasLocationPermission() && LocationConfigHandler.getScanConfig(locationComponent.getContext()).isNetworkScanEnabled() &&
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Same as isNetworkEnabled but with fine permission only and the GPS switch.
     */
    @VisibleForTesting
    protected boolean isGpsEnabled()
    {
        return hasFineLocationPermission() && LocationConfigHandler.getScanConfig(locationComponent.getContext()).isGpsScanEnabled() &&
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @VisibleForTesting
    protected boolean hasFineLocationPermission()
    {
        return Validator.isPermissionEnabled(locationComponent.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @VisibleForTesting
    protected boolean hasLocationPermission()
    {
        return hasFineLocationPermission() || Validator.isPermissionEnabled(locationComponent.getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    Location getCurrentLocation()
    {
        return getBestLastKnownLocation();
    }

    /**
     * Example: a fix at elapsed 10 000 ms seen at 12 500 ms gives 2500, above 2000, so stale; at
     * 11 500 ms it is fresh.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    boolean isStale()
    {
        return lastFixTime <= 0 || SystemClock.elapsedRealtime() - lastFixTime > FRESHNESS_THRESHOLD_MS;
    }

    /**
     * Read from the scan config on each call, in milliseconds as scheduleDelivery uses it.
     */
    @VisibleForTesting
    protected long getRequestTimeout()
    {
        return LocationConfigHandler.getScanConfig(locationComponent.getContext()).getLocationScanTimeout();
    }

    /**
     * The work is posted to the runner instead of being done in the platform callback.
     */
    @Override
    public void onLocationChanged(final Location location)
    {
        locationComponent.getRunner().post(this, new Runnable()
        {
            public void run()
            {
                // Read before any reset so the broadcast event says whether this fix came while a
                // request was open.
                boolean pendingBeforeReset = requestPending;
                // Every callback, passive ones included, is stamped as the latest fix for isStale
                // before the null check.
                lastFixTime = SystemClock.elapsedRealtime();
                if (location != null)
                {
                    ProviderDisabledEvent event = new ProviderDisabledEvent(location, pendingBeforeReset);
                    locationComponent.getRunner().broadcast(event);
                    // Fixes reporting any other provider are only broadcast. Pending callbacks
                    // keep waiting for a GPS or network fix, or for the timeout, and so does the
                    // pending request.
                    if (LocationManager.GPS_PROVIDER.equals(location.getProvider()) || LocationManager.NETWORK_PROVIDER.equals(location.getProvider()))
                    {
                        // Only a GPS or network fix ends the request: the flag is cleared and all
                        // waiters, copied first since the set is cleared next, get the same event.
                        requestPending = false;
                        locationComponent.getRunner().deliver(event, new HashSet<LocationCallback>(pendingCallbacks));
                        pendingCallbacks.clear();
                    }
                }
            }
        });
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle)
    {
    }

    @Override
    public void onProviderEnabled(String s)
    {

    }

    @Override
    public void onProviderDisabled(String s)
    {

    }

    /**
     * Passes the failure to the component together with this module.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        locationComponent.handleUncaughtException(thread, throwable, this);
    }

    /**
     * Wraps a caller's callback for the waiting set and counts results so the timeout can tell
     * whether an answer came.
     */
    private class LocationCallbackWrapper extends LocationCallback
    {
        LocationCallback delegate;
        int callCount;

        LocationCallbackWrapper(LocationCallback delegate)
        {
            super(LocationScanner.this);
            this.delegate = delegate;
            this.callCount = 0;
        }

        @Override
        public void onLocationResult(Location location, boolean wasRequested)
        {
            // Counted before delegating, so the count changes even if the delegate throws.
            callCount++;
            delegate.onLocationResult(location, wasRequested);
        }

        @Override
        public void onFailure(LocationError error)
        {
            delegate.onFailure(error);
        }

        /**
         * Two wrappers match when their counts match and their delegates are equal, so the same
         * callback requested twice while both counts agree is stored once in pendingCallbacks.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            LocationCallbackWrapper that = (LocationCallbackWrapper) o;

            if (callCount == that.callCount && delegate != null)
            {
                return delegate.equals(that.delegate);
            }
            return that.delegate == null;

        }

        /**
         * Built from the same two fields as equals.
         */
        @Override
        public int hashCode()
        {
            int result = delegate != null ? delegate.hashCode() : 0;
            result = 31 * result + callCount;
            return result;
        }
    }
}
