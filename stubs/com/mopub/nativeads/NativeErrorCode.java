// Stand-in for the MoPub SDK (not served by any registry): why a native request failed.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL,
    NATIVE_RENDERER_CONFIGURATION_ERROR
}
