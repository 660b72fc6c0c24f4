package com.nordenor.android.sdk.type;

/**
 * The support networks whose native ads AdClient shows through an adapter.
 */
public enum AdNetworkType {
    MO_PUB,
    MOBVISTA,
    MY_TARGET,
    PUBNATIVE
}
