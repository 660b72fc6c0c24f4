package com.nordenor.android.sdk.nativeads;

import com.nordenor.android.sdk.type.TargetingParams;

/**
 * Holds the params the app gave the ad; adapters read the targeting from here.
 */
public class ParamParser {

    private final TargetingParams targetingParams;

    public ParamParser(TargetingParams targetingParams) {
        this.targetingParams = targetingParams;
    }

    public TargetingParams getTargetingParams() {
        return targetingParams;
    }
}
