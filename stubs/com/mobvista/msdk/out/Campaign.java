// Stand-in for the MobVista SDK (not served by any registry): a promoted app, made from the
// unit id and app id of the request.
package com.mobvista.msdk.out;

import stubserver.StubServer;

public class Campaign {
    private final String unitId;
    private final String appId;

    Campaign(String unitId, String appId) {
        this.unitId = unitId;
        this.appId = appId;
    }

    public String getAppName() {
        return "MobVista app " + unitId;
    }

    public String getAppDesc() {
        return "Campaign for unit " + unitId + " of app " + appId;
    }

    public String getIconUrl() {
        return StubServer.imagesUrl + "/mobvista/" + unitId + "/icon.png";
    }

    public String getImageUrl() {
        return StubServer.imagesUrl + "/mobvista/" + unitId + "/image.png";
    }

    /** 1.0 to 5.0, from the unit id. */
    public double getRating() {
        return 1 + Math.abs(unitId.hashCode() % 41) / 10.0;
    }

    public String getAdCall() {
        return "Install";
    }
}
