package com.nornera.android.core.profile;

import android.content.Context;

import com.nornera.android.core.util.IntentUtils;

/**
 * What the device can do.
 */
public final class Device {

    private Device() {
    }

    /**
     * Whether an installed activity views the address.
     */
    public static boolean canHandleIntentForUri(Context context, String url) {
        return !context.getPackageManager().queryIntentActivities(IntentUtils.getIntentForUri(context, url), 0).isEmpty();
    }
}
