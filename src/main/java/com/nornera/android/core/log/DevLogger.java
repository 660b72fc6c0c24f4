package com.nornera.android.core.log;

import android.util.Log;

/**
 * Messages for the developer of the app that uses the SDK.
 */
public final class DevLogger {

    private static final String TAG = "NorneRa";

    private DevLogger() {
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
