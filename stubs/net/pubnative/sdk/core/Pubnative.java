// Stand-in for the Pubnative SDK (not served by any registry): the app-wide COPPA mode and
// targeting that every request carries.
package net.pubnative.sdk.core;

import net.pubnative.sdk.core.request.PNAdTargetingModel;

public class Pubnative {
    private static boolean coppaMode;
    private static PNAdTargetingModel targeting;

    public static void setCoppaMode(boolean enabled) {
        coppaMode = enabled;
    }

    public static boolean isCoppaModeEnabled() {
        return coppaMode;
    }

    public static void setTargeting(PNAdTargetingModel model) {
        targeting = model;
    }

    public static PNAdTargetingModel getTargeting() {
        return targeting;
    }
}
