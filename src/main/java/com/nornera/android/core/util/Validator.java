/*
 * All methods are static and keep no state; the URL check builds on the empty-string check, and
 * the version checks compare Build.VERSION.SDK_INT with fixed API levels.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

/**
 * Checks of values, permissions and the Android version.
 */
public final class Validator {

    private Validator() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * An http or https address with a host.
     */
    public static boolean isValidHttpUrl(String url) {
        return !isNullOrEmpty(url) && URLUtil.isNetworkUrl(url) && !TextUtils.isEmpty(Uri.parse(url).getHost());
    }

    public static boolean isPermissionEnabled(Context context, String permission) {
        // Counts the app's own permission, or during an incoming IPC call the caller's.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isBelowAndroid23() {
        // M is API 23, so 23 itself gives false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isAboveOrEqualsToAndroid18() {
        // JELLY_BEAN_MR2 is API 18, so 18 itself passes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
