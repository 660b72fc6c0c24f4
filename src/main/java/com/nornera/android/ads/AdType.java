package com.nornera.android.ads;

/**
 * The kind of ad an AdView asks the ad server for.
 */
public enum AdType
{
    SMART_BANNER
}
