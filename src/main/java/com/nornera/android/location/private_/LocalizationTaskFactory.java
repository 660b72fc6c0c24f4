package com.nornera.android.location.private_;

import com.nornera.android.location.Event;

/**
 * A request for a Wi-Fi scan: broadcast it, and WifiScanner answers its callback.
 */
public class LocalizationTaskFactory implements Event
{
    private final WifiScanCallback callback;

    public LocalizationTaskFactory(WifiScanCallback callback)
    {
        this.callback = callback;
    }

    public WifiScanCallback getCallback()
    {
        return callback;
    }
}
