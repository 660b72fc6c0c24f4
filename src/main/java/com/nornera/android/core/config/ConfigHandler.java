package com.nornera.android.core.config;

import android.content.Context;

import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.data.remote.SerializedData;

/**
 * One configuration that a ConfigManager fetches: what is sent for it and what becomes of the
 * answer.
 */
public interface ConfigHandler {

    /**
     * The request's body, or null when it cannot be made (the listener has then been told).
     */
    SerializedData generateRequestData(Context context, RequestListener<ConfigurationModel> requestListener);

    /**
     * The name under which the ConfigManager keeps its state for this configuration.
     */
    String getUniqueName();

    void handleRequestOverview(Context context, RequestOverview requestOverview);

    void onError(Throwable e, RequestListener<ConfigurationModel> requestListener);

    void processReceivedData(Context context, byte[] data, RequestListener<ConfigurationModel> requestListener);
}
