package com.sollabex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.torretra.observersdk.observer.Settings;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Util {

    // the SDK's version, the same as the one Settings gives
    private static final String VERSION = "v6.2.2.1";

    public static String getVersion() {
        return VERSION;
    }

    /**
     * An id made once for this install and kept in the settings, so every event of the app
     * carries the same one.
     */
    public static String getAdId(Context context) {
        synchronized (Util.class) {
            SharedPreferences prefs = Settings.getSharedPreferences(context);
            String adId = prefs.getString("adId", null);
            if (adId == null) {
                adId = UUID.randomUUID().toString();
                prefs.edit().putString("adId", adId).commit();
            }
            return adId;
        }
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    // a debuggable build is a test build
    public static boolean isTest(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Posts the settings message to the "endpoint" address. A JSON object in the answer is applied
     * with Settings.changeSettings: that is how the server moves the endpoints and limits.
     */
    public static void sendSettingsMessage(Context context) {
        Settings s = Settings.buildFromSharedPreferences(context);
        try {
            JSONObject message = new JSONObject();
            message.put("version", s.version);
            message.put("token", s.token);
            message.put("key", s.key);
            message.put("tag", s.tag);
            message.put("observerId", s.observerId);

            String answer = new Util().postJson("endpoint", message.toString(), context);
            s.changeSettings(new JSONObject(answer), context);
        } catch (Exception e) {
            log("settings not changed", e);
        }
    }

    /**
     * POSTs json to the address stored under endpointKey in the observer's settings, or to the
     * "endpoint" address while none is stored, and gives back the answer's body.
     */
    public String postJson(String endpointKey, String json, Context context) {
        String address = Settings.getSharedPreferences(context)
                .getString(endpointKey, Settings.buildFromSharedPreferences(context).endpoint);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (LogManager.LOGLEVEL > 1) {
                Log.i("sollabex", endpointKey + " " + address + " -> " + status);
            }
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            log("post to " + endpointKey + " failed", e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static void log(String message, Exception e) {
        if (LogManager.LOGLEVEL > 0) {
            Log.e("sollabex", message, e);
        }
    }
}
