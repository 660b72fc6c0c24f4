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
     * Whether an installed activity views the address; none views a null one.
     */
    public static boolean canHandleIntentForUri(Context context, String url) {
        return url != null && !context.getPackageManager().queryIntentActivities(IntentUtils.getIntentForUri(context, url), 0).isEmpty();
    }
}
