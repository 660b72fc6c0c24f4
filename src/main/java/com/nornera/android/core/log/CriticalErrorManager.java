package com.nornera.android.core.log;

import android.util.Log;

/**
 * Reports errors that the SDK did not expect, with the part of the SDK that met them.
 */
public final class CriticalErrorManager {

    /**
     * The part of the SDK that reports an error (an SDK, or an SDK's error settings).
     */
    public interface Source {
        String name();
    }

    private CriticalErrorManager() {
    }

    /**
     * A critical error is logged as an error, any other as a warning.
     */
    public static void notifyError(String tag, Throwable error, Source source, boolean critical) {
        String message = "[" + source.name() + "] " + error;
        if (critical) {
            Log.e(tag, message, error);
        } else {
            Log.w(tag, message, error);
        }
    }
}
