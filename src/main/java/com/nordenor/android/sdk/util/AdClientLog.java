/*
 * Sends an error message and its throwable to Android's error log.
 */
package com.nordenor.android.sdk.util;

import android.util.Log;

public class AdClientLog {

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
