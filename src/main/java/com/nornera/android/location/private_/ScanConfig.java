package com.nornera.android.location.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.concurrent.TimeUnit;

/**
 * What the scanners may do, read from the "scan_config" JSON object. Times are in milliseconds.
 */
public class ScanConfig
        extends JsonableModel
{

    /**
     * 30 s = 30,000 ms.
     */
    private static final long DEFAULT_LOCATION_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(30);

    /**
     * 10 s = 10,000 ms.
     */
    private static final long DEFAULT_WIFI_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(10);

    @JsonField(key = "gps_scan")
    @VisibleForTesting
    boolean
            gpsScanEnabled;

    @JsonField(key = "network_scan")
    @VisibleForTesting
    boolean
            networkScanEnabled;

    @JsonField(key = "location_scan_timeout")
    @VisibleForTesting
    long
            locationScanTimeout;

    @JsonField(key = "wifi_scan_timeout")
    @VisibleForTesting
    long
            wifiScanTimeout;

    public ScanConfig()
    {
        setDefaults();
    }

    /**
     * Whether locations may be asked of the GPS provider
     */
    public boolean isGpsScanEnabled()
    {
        return gpsScanEnabled;
    }

    /**
     * Whether locations may be asked of the network provider
     */
    public boolean isNetworkScanEnabled()
    {
        return networkScanEnabled;
    }

    /**
     * How long a location request waits for a fix
     *
     * @return time in milliseconds
     */
    public long getLocationScanTimeout()
    {
        return locationScanTimeout;
    }

    /**
     * How long a Wi-Fi scan waits for its results
     *
     * @return time in milliseconds
     */
    public long getWifiScanTimeout()
    {
        return wifiScanTimeout;
    }

    /**
     * Also called by LocationSdkConfig.reset to reuse this instance, so every field must be
     * assigned here.
     */
    protected void setDefaults()
    {
        gpsScanEnabled = true;
        networkScanEnabled = true;
        locationScanTimeout = DEFAULT_LOCATION_SCAN_TIMEOUT;
        wifiScanTimeout = DEFAULT_WIFI_SCAN_TIMEOUT;
    }
}
