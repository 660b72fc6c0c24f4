package com.nornera.android.location.private_;

import com.nornera.android.location.Event;

import java.util.List;

/**
 * The networks of one Wi-Fi scan and when they were gathered; null results when Wi-Fi was
 * unavailable.
 */
public class ConnectivityEvent implements Event
{
    private final List<NetworkScanResult> scanResults;
    private final long timestamp;

    public ConnectivityEvent(List<NetworkScanResult> scanResults, long timestamp)
    {
        this.scanResults = scanResults;
        this.timestamp = timestamp;
    }

    public List<NetworkScanResult> getScanResults()
    {
        return scanResults;
    }

    public long getTimestamp()
    {
        return timestamp;
    }
}
