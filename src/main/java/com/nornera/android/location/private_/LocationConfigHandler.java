package com.nornera.android.location.private_;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.config.ConfigHandler;
import com.nornera.android.core.config.ConfigManager;
import com.nornera.android.core.config.ConfigurationModel;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.config.UserApplicationsConfig;
import com.nornera.android.core.data.remote.SerializedData;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder that fetches the location configuration and keeps it in a single
 * LocationSdkConfig.
 */
public class LocationConfigHandler
        implements ConfigHandler
{

    @AccessedByTests
    private static final AtomicReference<LocationConfigHandler> instance = new AtomicReference<>();

    private static final String LOG_TAG = Logger.makeTag(LocationConfigHandler.class);

    @VisibleForTesting
    ConfigManager
            configManager;

    final LocationSdkConfig
            sdkConfig;

    static final RestfulMethod
            requestMethod = ServiceProvider.getConfigMethod();

    private static final ErrorHandlerManager
            errorHandler = new ErrorHandlerManager();

    private LocationConfigHandler(Context context)
    {
        sdkConfig = new LocationSdkConfig(context);
        configManager = new ConfigManager(context, errorHandler, this);
    }

    /**
     * If two threads race, both may build an instance, but compareAndSet keeps only the first and
     * both return it. The first caller's context is the one kept.
     */
    public static LocationConfigHandler getInstance(Context context)
    {
        LocationConfigHandler current = instance.get();

        if (current == null)
        {
            instance.compareAndSet(null, new LocationConfigHandler(context));
            current = instance.get();
        }

        return current;
    }

    /**
     * Always uses the shared instance as both config handler and request target. It returns
     * whatever ConfigManager.start returns.
     */
    public static boolean requestConfig(Context context,
                                        @Nullable RequestListener<ConfigurationModel> requestListener)
    {
        LocationConfigHandler instance = LocationConfigHandler.getInstance(context);
        return instance.configManager.start(context, requestMethod, instance, requestListener);
    }

    /**
     * This method returns the config which is stored in memory.
     *
     * @return The configuration object
     */
    public static DataControllerConfig getDataControllerConfig(Context context)
    {
        return getInstance(context).sdkConfig.getDataControllerConfig();
    }

    /**
     * This method returns the scan config which is stored in memory.
     *
     * @param context The application context
     * @return The Scanners Config object
     */
    public static ScanConfig getScanConfig(Context context)
    {
        return getInstance(context).sdkConfig.getScanConfig();
    }

    /**
     * This method returns the service config which is stored in memory.
     *
     * @param context The application context
     * @return The Service Config object
     */
    public static ServiceConfig getServiceConfig(Context context)
    {
        return getInstance(context).sdkConfig.getServiceConfig();
    }

    /**
     * This method returns the Crowd Sourcing config which is stored in memory.
     *
     * @param context The application context
     * @return The Crowd Sourcing Object
     */
    public static CrowdSourcingConfig getCrowdSourcingConfig(Context context)
    {
        return getInstance(context).sdkConfig.getCrowdSourcingConfig();
    }

    /**
     * This method returns the user application config which is stored in memory.
     *
     * @param context The application context
     * @return The UserApplicationsConfig object
     */
    public static UserApplicationsConfig getUserApplicationsConfig(Context context)
    {
        return getInstance(context).sdkConfig.getUserApplicationsConfig();
    }

    /**
     * This method returns the Visit Monitoring config which is stored in memory.
     *
     * @param context The application context
     * @return The Visit Monitoring config object
     */
    public static LocationConfig getVmConfig(Context context)
    {
        return getInstance(context).sdkConfig.getVmConfig();
    }

    /**
     * This method returns the Analytics config which is stored in memory.
     *
     * @param context The application context
     * @return The analytics config object
     */
    public static DataControllerConfig getAnalyticsConfig(Context context)
    {
        return getInstance(context).sdkConfig.getAnalyticsConfig();
    }

    /**
     * The request body is a JSON object with "app_id" (only when it is known) plus the device
     * fields. On a JSON or mapping error it reports to the listener, if any, and returns null.
     */
    @Override
    public SerializedData generateRequestData(Context context,
                                              RequestListener<ConfigurationModel> requestListener)
    {
        String appId = AppIdHelper.getAppId(context);
        JSONObject jsonRequestBody = new JSONObject();

        DeviceInfo deviceInfo = DeviceInfoProvider.getDeviceInfo(context);

        try
        {
            if (appId != null)
            { jsonRequestBody.put("app_id", appId); }
            deviceInfo.writeTo(jsonRequestBody);
        } catch (JSONException | InvalidMappingException e)
        {
            if (requestListener != null)
            { requestListener.onRequestFailed(new NorneRaException(e.getMessage())); }
            return null;
        }

        // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
        return new SerializedData(jsonRequestBody.toString()
                .getBytes(), 1);
    }

    @Override
    public String getUniqueName()
    {
        return "LocationConfigHandler";
    }

    @Override
    public void handleRequestOverview(Context context, RequestOverview requestOverview)
    {
        LocationAnalytics analytics = LocationAnalytics.getInstance(context);
        analytics.logRequestPerformed(requestOverview);
    }

    /**
     * The error is always sent to CriticalErrorManager. The listener is notified only when
     * present.
     */
    @Override
    public void onError(Throwable e, RequestListener<ConfigurationModel> requestListener)
    {
        CriticalErrorManager.notifyError(LOG_TAG, e, Session.Sdk.LOCATION, true);
        if (requestListener != null)
        { requestListener.onRequestFailed(new NorneRaUnhandledException(e)); }
    }

    /**
     * Reset runs first, so keys missing from the response fall back to defaults rather than
     * keeping older values. A response that does not parse leaves the saved config in force.
     */
    @Override
    public void processReceivedData(Context context, byte[] data,
                                    RequestListener<ConfigurationModel> requestListener)
    {
        JSONObject configJsonObject;
        sdkConfig.reset();
        try
        {
            configJsonObject = new JSONObject(new String(data));
            sdkConfig.parseFromJSON(configJsonObject);
            // The timestamp is updated only when parsing succeeds.
            sdkConfig.mLastUpdateTimestamp = System.currentTimeMillis();
        } catch (JSONException | InvalidMappingException e)
        {
            // The saved config is left as it was and restored in memory; the listener hears only
            // of the failure.
            sdkConfig.reset();
            sdkConfig.restore(context);
            onError(e, requestListener);
            return;
        }

        sdkConfig.save(context);

        // notify the listener (if any)
        if (requestListener != null) {
            requestListener.onRequestFinished(sdkConfig);
        }
    }
}
