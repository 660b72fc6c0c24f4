/*
 * Keeps one application context for the process, set and read under the class lock.
 */
package com.nornera.android.core;

import android.content.Context;

/**
 * Holds the application context of the SDK's process.
 */
public final class AppContext {

    private static Context context;

    private AppContext() {
    }

    public static synchronized void set(Context context) {
        // Falls back to the given context itself when it has no application context.
        AppContext.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Context get() {
        return context;
    }
}
