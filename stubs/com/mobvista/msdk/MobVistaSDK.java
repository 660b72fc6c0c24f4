// Stand-in for the MobVista SDK (not served by any registry): the SDK set up once with the
// app's id and key. Handlers load only after init() with a non-empty app id and key.
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
    private String appId;

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> map, Context context) {
        String id = map.get("appId"), key = map.get("appKey");
        appId = id != null && !id.isEmpty() && key != null && !key.isEmpty() ? id : null;
    }

    /** The app id given to init(), or null before a valid init. */
    public String getAppId() {
        return appId;
    }
}
