package com.nornera.android.location.private_;

import android.Manifest;
import android.content.Context;

import com.nornera.android.core.util.Validator;

/**
 * What the app lets the SDK do with Wi-Fi: read its state and results, and start scans.
 */
final class WifiScanPolicy
{
    private WifiScanPolicy()
    {
    }

    static boolean isWifiAllowed(Context context)
    {
        return Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_WIFI_STATE);
    }

    static boolean isScanAllowed(Context context)
    {
        return isWifiAllowed(context) && Validator.isPermissionEnabled(context, Manifest.permission.CHANGE_WIFI_STATE);
    }
}
