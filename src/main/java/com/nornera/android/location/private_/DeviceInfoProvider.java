/*
 * Builds a DeviceInfo from the platform's Build constants, the default locale and the package
 * manager's data for the calling app. Each call makes a new instance from the values at that
 * moment.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * Reads the DeviceInfo of the device the SDK runs on.
 */
public final class DeviceInfoProvider
{

    private DeviceInfoProvider()
    {
    }

    public static DeviceInfo getDeviceInfo(Context context)
    {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.osVersion = Build.VERSION.RELEASE;
        deviceInfo.sdkInt = Build.VERSION.SDK_INT;
        deviceInfo.manufacturer = Build.MANUFACTURER;
        deviceInfo.model = Build.MODEL;
        // Locale.toString gives forms such as "en_US", with the language and country joined by an
        // underscore.
        deviceInfo.locale = Locale.getDefault().toString();
        deviceInfo.packageName = context.getPackageName();
        try
        {
            // If the package is not found, appVersion stays null and the other fields are still
            // returned.
            deviceInfo.appVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            // the app's version stays unknown
        }
        return deviceInfo;
    }
}
