// Stand-in for the AerServ ad SDK (not served by any registry): the events it reports.
package com.aerserv.sdk;

public enum AerServEvent {
    PRELOAD_READY, AD_FAILED, AD_IMPRESSION, AD_DISMISSED, VC_REWARDED
}
