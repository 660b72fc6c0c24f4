package com.nornera.android.ads.private_;

/**
 * Where the registration of one tracking URL stands.
 */
public enum RegistrationState
{
    UNREGISTERED,
    REGISTERING,
    REGISTERED,
    FAILURE
}
