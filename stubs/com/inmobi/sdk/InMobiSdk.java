// Stand-in for the InMobi ad SDK (not served by any registry): its global settings. Ads load only
// after init() with a non-empty account id; a load with a positive placement id succeeds and any
// other fails, and the listener hears it on the main looper. The targeting set here goes into
// each ad.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InMobiSdk {
    public enum LogLevel { NONE, ERROR, DEBUG }

    public enum Gender { FEMALE, MALE }

    static String accountId;
    static LogLevel logLevel = LogLevel.NONE;
    static Integer age;
    static Gender gender;
    static Location location;

    public static String getVersion() {
        return "stand-in 1.0";
    }

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
        log(LogLevel.DEBUG, "init " + accountId);
    }

    public static void setLocation(Location location) {
        InMobiSdk.location = location;
    }

    public static void setLogLevel(LogLevel logLevel) {
        InMobiSdk.logLevel = logLevel;
    }

    public static void setAge(int age) {
        InMobiSdk.age = age;
    }

    public static void setGender(Gender gender) {
        InMobiSdk.gender = gender;
    }

    static void log(LogLevel level, String message) {
        if (level.compareTo(logLevel) <= 0) {
            Log.println(level == LogLevel.ERROR ? Log.ERROR : Log.DEBUG, "InMobi", message);
        }
    }

    /** Why a load of this placement fails, or null when it succeeds; logged either way. */
    static String loadError(long placementId) {
        log(LogLevel.DEBUG, "load " + placementId);
        String error = accountId == null || accountId.isEmpty() ? "the SDK is not initialized"
                : placementId <= 0 ? "no such placement " + placementId : null;
        if (error != null) log(LogLevel.ERROR, error);
        return error;
    }

    /** The ad made for a placement from the targeting that is set. */
    static String ad(long placementId) {
        return "InMobi ad " + placementId + (age == null ? "" : ", age " + age)
                + (gender == null ? "" : ", " + gender)
                + (location == null ? "" : ", at " + location.getLatitude() + "," + location.getLongitude());
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
