package com.nornera.android.core.serialization.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JsonableModel kept in the app's private storage, as its JSON with the version of the model
 * that wrote it. By default it is kept under getUniqueName().
 */
public abstract class PersistentJsonableModel extends JsonableModel {

    private static final String LOG_TAG = Logger.makeTag(PersistentJsonableModel.class);

    private static final String PREFERENCES = "com.nornera.android.models";
    private static final String VERSION = "version";
    private static final String MODEL = "model";

    private final int version;

    protected PersistentJsonableModel(int version) {
        this.version = version;
    }

    public abstract String getUniqueName();

    /**
     * Called after a model stored by an older version was restored.
     */
    protected abstract void onUpgrade(int oldVersion, String uniqueName);

    /**
     * Called after a model stored by a newer version was restored.
     */
    protected abstract void onDowngrade(int oldVersion, String uniqueName);

    protected boolean save(Context context) {
        return save(context, getUniqueName());
    }

    protected boolean restore(Context context) {
        return restore(context, getUniqueName());
    }

    protected boolean clear(Context context) {
        return preferences(context).edit().remove(getUniqueName()).commit();
    }

    protected boolean save(Context context, String key) {
        try {
            JSONObject stored = new JSONObject();
            stored.put(VERSION, version);
            stored.put(MODEL, parseToJSON());
            return preferences(context).edit().putString(key, stored.toString()).commit();
        } catch (JSONException | InvalidMappingException e) {
            Log.w(LOG_TAG, "Cannot save " + key, e);
            return false;
        }
    }

    /**
     * Gives false when nothing is stored under the key or what is stored does not map.
     */
    protected boolean restore(Context context, String key) {
        String stored = preferences(context).getString(key, null);
        if (stored == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(stored);
            int storedVersion = json.getInt(VERSION);
            parseFromJSON(json.getJSONObject(MODEL));
            if (storedVersion < version) {
                onUpgrade(storedVersion, key);
            } else if (storedVersion > version) {
                onDowngrade(storedVersion, key);
            }
            return true;
        } catch (JSONException | InvalidMappingException e) {
            Log.w(LOG_TAG, "Cannot restore " + key, e);
            return false;
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
