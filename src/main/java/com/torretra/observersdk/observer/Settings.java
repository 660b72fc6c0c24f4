/*
 * Holds SDK settings kept in a private SharedPreferences file. changeSettings writes whitelisted
 * keys from a server JSON object, and buildFromSharedPreferences reads them back into a fresh
 * Settings, using defaults for missing keys. setToken stores a token only when none is stored yet.
 * Changes made by changeSettings show up in Settings objects built afterwards, not in ones already
 * built.
 */
package com.torretra.observersdk.observer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    public Settings s;

    public static final String PREFS_NAME = "WR_SDK_SETTINGS";

    public String version;

    public int onlyPostWifi;

    public String token;
    public String key;
    public String tag;
    public String observerId;

    public String iBeaconUUID;

    public String speedTestURL;

    public int scanInterval;

    public int speedTestRepetitions;

    public String endpoint;

    public int queueSize;

    public int sleepingPeriod;

    public int numOfRepetitions;

    public int backoffDelta;

    public boolean takeLatLon;

    /**
     * Whitelists of JSON keys that changeSettings copies; each name is used as the preference key
     * exactly as written.
     */
    public String[] changeablePrefIntegers = {"scanIntervalSec", "queueSize", "sleepingPeriod", "repetitions","locationScanInterval", "speedTestRepetitions","speedTestDelta", "backoff"};
    public String[] changeablePrefStrings = {"endpoint", "demographicsEndpoint", "behavioralEndpoint","identityEndpoint","locationEndpoint","dHHCEndpoint","iBeaconUUID","speedTestURL","token"};


    /**
     * Keys absent from settings are left untouched. Integers are parsed from the value's text, so
     * 30 and "30" both store 30. A non-numeric value throws NumberFormatException, and a
     * non-string value for a key in the string list throws ClassCastException; either exception
     * skips the commit, so nothing from this call is saved.
     */
    public void changeSettings(JSONObject settings, Context context) throws JSONException {

        SharedPreferences.Editor editor = Settings.getSharedPreferences(context).edit();

        for(String key : changeablePrefIntegers){
            if(settings.has(key)){
                editor.putInt(key, Integer.parseInt(settings.get(key).toString()));
                Log.i ("wr-debug"+key,settings.get(key).toString());
            }
        }
        for(String key : changeablePrefStrings){
            if(settings.has(key)){
                editor.putString(key, (String)settings.get(key));
                // the token value is secret and stays out of the log
                Log.i ("wr-debug",key+"="+("token".equals(key) ? "***" : settings.get(key)));
            }
        }

        // commit writes to disk synchronously.
        editor.commit();
    }

    /**
     * The version is a fixed literal, not read from preferences. Some preference keys differ from
     * the field names: "backoff" fills backoffDelta, "repetitions" fills numOfRepetitions and
     * "scanIntervalSec" fills scanInterval. On an empty file, queueSize is 1, sleepingPeriod 5,
     * backoffDelta 120 and scanInterval 12.
     */
    public static Settings buildFromSharedPreferences(Context context){

        Settings s = new Settings();

        SharedPreferences settings = Settings.getSharedPreferences(context);
        s.version = "v6.2.2.1";

        s.onlyPostWifi = settings.getInt("onlyPostWifi", 0);

        s.token = settings.getString("token", "");
        s.key = settings.getString("key", "");
        s.tag = settings.getString("tag","");

        s.iBeaconUUID = settings.getString("iBeaconUUID", "");

        s.speedTestURL = settings.getString("speedTestURL", "");
        s.speedTestRepetitions = settings.getInt("speedTestRepetitions", 3);

        s.endpoint =  settings.getString("endpoint","https://api.example/observation/");

        s.queueSize = settings.getInt("queueSize",1);

        s.sleepingPeriod = settings.getInt("sleepingPeriod",5);

        // Defaults to true when unset; neither whitelist in changeSettings contains this key.
        s.takeLatLon = settings.getBoolean("takeLatLon",true);

        s.backoffDelta  = settings.getInt("backoff",120);

        s.numOfRepetitions = settings.getInt("repetitions",1);

        s.scanInterval = settings.getInt("scanIntervalSec",12);

        s.observerId = settings.getString("observerId","");

        return s;
    }


    /**
     * MODE_PRIVATE limits the file to this app.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setToken(Context context, String token){

        SharedPreferences settings = Settings.getSharedPreferences(context);
        // An existing stored token wins over the argument: with "abc" stored, setToken(ctx, "xyz")
        // writes "abc" back. The argument is stored only when no token exists, whereas
        // changeSettings overwrites the token unconditionally.
        String t = settings.getString("token", token);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("token", t); // value to store
        editor.commit();
    }

}
