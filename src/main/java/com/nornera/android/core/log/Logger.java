/*
 * Builds log tags from the SDK prefix and a class's simple name, e.g. "NorneRa.ConfigManager".
 */
package com.nornera.android.core.log;

/**
 * Log tags of the SDK.
 */
public final class Logger {

    private static final String PREFIX = "NorneRa.";

    private Logger() {
    }

    public static String makeTag(Class<?> cls) {
        return PREFIX + cls.getSimpleName();
    }
}
