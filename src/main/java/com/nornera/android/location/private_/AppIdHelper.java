/*
 * Reads the SDK's app id from the running package's manifest meta-data, giving null when the
 * package info, its meta-data or the key is absent.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * The app's id for this SDK, given in the app's manifest as the meta-data "com.nornera.APP_ID".
 */
public final class AppIdHelper
{

    static final String APP_ID_KEY = "com.nornera.APP_ID";

    private AppIdHelper()
    {
    }

    @Nullable
    public static String getAppId(Context context)
    {
        try
        {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data at all, and getString gives
            // null for a missing key.
            return metaData == null ? null : metaData.getString(APP_ID_KEY);
        } catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }
}
