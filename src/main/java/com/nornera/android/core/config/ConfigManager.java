/*
 * Decides whether a configuration is due, then sends its request and routes the answer back
 * through the configuration's handler. start wraps the caller's listener so that a successful
 * answer first saves the model's last-update time and interval under the handler's name, which the
 * next call's age check reads. The handler builds the body, turns the raw response bytes into a
 * model and reports errors, each time through that wrapping listener. The controller kept in
 * running lets start refuse while a request is active.
 */
package com.nornera.android.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.core.communication.RequestController;
import com.nornera.android.core.communication.RequestExecutor;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.data.remote.SerializedData;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;

/**
 * Fetches a configuration from its server, at most once per the configuration's self-update
 * interval. When the last fetch happened and the interval in force are kept in the app's private
 * storage under the handler's unique name, so they outlive the process.
 */
public class ConfigManager {

    private static final String PREFERENCES = "com.nornera.android.config";
    private static final String LAST_UPDATE = ".last_update";
    private static final String INTERVAL = ".self_update_interval";

    private final SharedPreferences preferences;
    private final String name;
    private RequestController<byte[]> running;

    public ConfigManager(Context context, ErrorHandlerManager errorHandler, ConfigHandler configHandler) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The name is read once here, so the keys used by start follow the handler given to the
        // constructor, not the one passed to start.
        name = configHandler.getUniqueName();
    }

    /**
     * Sends the handler's request unless one is running or the saved configuration is younger than
     * its self-update interval.
     *
     * @return true when a request was sent
     */
    public synchronized boolean start(final Context context, RestfulMethod method, final ConfigHandler configHandler,
                                      final RequestListener<ConfigurationModel> requestListener) {
        // A configuration never fetched reads as 0, so its age is the whole current time, and with
        // no saved interval (0) it is due.
        long age = System.currentTimeMillis() - preferences.getLong(name + LAST_UPDATE, 0);
        // Example: a last update 1,000 ms ago with an interval of 86,400,000 gives age 1,000,
        // inside the interval, so nothing is sent; a negative age, from a last update ahead of the
        // device clock, never counts as fresh.
        if ((running != null && running.isActive())
                || (age >= 0 && age < preferences.getLong(name + INTERVAL, 0))) {
            return false;
        }
        final RequestListener<ConfigurationModel> listener = new RequestListener<ConfigurationModel>() {
            @Override
            public void onRequestFinished(ConfigurationModel config) {
                // The stamps come from the model, not from the clock here, and are saved before
                // the caller hears of the result.
                preferences.edit()
                        .putLong(name + LAST_UPDATE, config.mLastUpdateTimestamp)
                        .putLong(name + INTERVAL, config.mSelfUpdateInterval)
                        .apply();
                if (requestListener != null) {
                    requestListener.onRequestFinished(config);
                }
            }

            @Override
            public void onRequestFailed(NorneRaException exception) {
                if (requestListener != null) {
                    requestListener.onRequestFailed(exception);
                }
            }
        };
        // A null body means the handler has already told the listener, so nothing is sent and
        // running keeps its earlier controller.
        SerializedData body = configHandler.generateRequestData(context, listener);
        if (body == null) {
            return false;
        }
        HttpRequestBuilder<byte[]> builder = new HttpRequestBuilder<byte[]>(method, new RequestListener<byte[]>() {
            @Override
            public void onRequestFinished(byte[] data) {
                configHandler.processReceivedData(context, data, listener);
            }

            @Override
            public void onRequestFailed(NorneRaException exception) {
                configHandler.onError(exception, listener);
            }
        }) {
            @Override
            public byte[] parseResponse(byte[] response) {
                // The bytes pass on unparsed; making a model of them is left to the handler's
                // processReceivedData.
                return response;
            }

            @Override
            public void onRequestOverview(RequestOverview overview) {
                configHandler.handleRequestOverview(context, overview);
            }
        };
        // Kept so that a later start can see whether this request is still active.
        running = RequestExecutor.execute(builder.setBody(body));
        return true;
    }
}
