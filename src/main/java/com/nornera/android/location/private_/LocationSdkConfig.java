/*
 * Holds the location SDK's configuration sections as one ConfigurationModel. The JSON keys on the
 * annotated fields tell the JsonableModel machinery where each section sits in a server response,
 * and the base class does the saving and restoring. reset gives every section its defaults, so it
 * must run before parsing if absent keys are to fall back to defaults. The package-private getters
 * return the live section objects held here.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.config.ConfigurationModel;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.config.UserApplicationsConfig;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.serialization.json.JsonableModel;

public class LocationSdkConfig extends ConfigurationModel {
    public static final String LOG_TAG = Logger.makeTag(LocationSdkConfig.class);

    /**
     * Carries no JsonField key, unlike the other sections, so parsing driven by those keys does
     * not fill it; reset still creates it or resets it.
     */
    @AccessedByTests
    private DataControllerConfig dataControllerConfig;

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    @JsonableModel.JsonField(key = "scan_config")
    ScanConfig scanConfig;

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    @JsonableModel.JsonField(key = "serv_config")
    ServiceConfig serviceConfig;

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    @JsonableModel.JsonField(key = "cs_config")
    CrowdSourcingConfig crowdSourcingConfig;

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    @JsonableModel.JsonField(key = "ua_config")
    UserApplicationsConfig userApplicationsConfig;

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    @JsonableModel.JsonField(key = "vm_config")
    LocationConfig vmConfig;

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    @JsonableModel.JsonField(key = "analytics_config")
    DataControllerConfig analyticsConfig;

    public LocationSdkConfig(Context context) {
        super(context, 0);
    }

    ScanConfig getScanConfig() {
        return scanConfig;
    }

    ServiceConfig getServiceConfig() {
        return serviceConfig;
    }

    CrowdSourcingConfig getCrowdSourcingConfig() {
        return crowdSourcingConfig;
    }

    UserApplicationsConfig getUserApplicationsConfig() {
        return userApplicationsConfig;
    }

    LocationConfig getVmConfig() {
        return vmConfig;
    }

    DataControllerConfig getAnalyticsConfig() {
        return analyticsConfig;
    }

    DataControllerConfig getDataControllerConfig() {
        return dataControllerConfig;
    }

    @Override
    public String getUniqueName() {
        return "LocationSdkConfig";
    }

    /**
     * No migration happens when the stored version changes, because both version hooks are empty.
     */
    @Override
    protected void onUpgrade(int oldVersion, String oldAppVersion) {
    }

    @Override
    protected void onDowngrade(int newVersion, String newAppVersion) {
    }

    @Override
    public void reset() {
        // Existing sections are reset in place, so objects already handed out by the getters
        // revert to defaults as well; a section is created only when it is still null.
        mSelfUpdateInterval = DEFAULT_SELF_UPDATE_TIME;

        if (scanConfig != null) {
            scanConfig.setDefaults();
        } else {
            scanConfig = new ScanConfig();
        }

        if (serviceConfig != null) {
            serviceConfig.setDefaults();
        } else {
            serviceConfig = new ServiceConfig();
        }

        if (crowdSourcingConfig != null) {
            crowdSourcingConfig.setDefaults();
        } else {
            crowdSourcingConfig = new CrowdSourcingConfig();
        }

        if (userApplicationsConfig != null) {
            userApplicationsConfig.reset();
        } else {
            userApplicationsConfig = new UserApplicationsConfig();
        }

        if (vmConfig != null) {
            vmConfig.setDefaults();
        } else {
            vmConfig = new LocationConfig();
        }

        if (analyticsConfig != null) {
            analyticsConfig.reset();
        } else {
            analyticsConfig = new DataControllerConfig();
        }

        if (dataControllerConfig != null) {
            dataControllerConfig.reset();
        } else {
            dataControllerConfig = new DataControllerConfig();
        }
    }

    /**
     * Synchronized on this instance, so save and restore cannot run at the same time on the same
     * model.
     */
    @Override
    protected synchronized boolean save(Context context) {
        return super.save(context);
    }

    @Override
    protected synchronized boolean restore(Context context) {
        return super.restore(context);
    }
}
