package com.nornera.android.location.private_;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.ModuleCallback;

import java.util.Collection;

/**
 * Adapts ModuleCallback to Wi-Fi scans. The timestamp is the time results were gathered or, for
 * cache adopted at start, the newest entry's scan time. Results are null when Wi-Fi was
 * unavailable.
 */
public abstract class WifiScanCallback extends ModuleCallback<ConnectivityEvent>
{
    public WifiScanCallback(LocationModule listener)
    {
        super(listener);
    }

    @Override
    public void onError(LocationError error)
    {
        onFailure(error);
    }

    @Override
    public void onResult(ConnectivityEvent value)
    {
        onScanResults(value.getScanResults(), value.getTimestamp());
    }

    /**
     * This method is called when a wifi scan is available
     *
     * @param scanResults            the scan results
     * @param timestamp the time in milliseconds after unix epoch
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public abstract void onScanResults(@Nullable Collection<NetworkScanResult> scanResults, long timestamp);


    /**
     * This method is called when a wifi scan has failed
     *
     * @param failureReason the reason for failure
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public abstract void onFailure(LocationError failureReason);
}
