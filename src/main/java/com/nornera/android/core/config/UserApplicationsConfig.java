package com.nornera.android.core.config;

/**
 * The section of a configuration that says whether the apps installed on the device are reported;
 * nothing is until the server says so.
 */
public class UserApplicationsConfig extends DataControllerConfig {
}
