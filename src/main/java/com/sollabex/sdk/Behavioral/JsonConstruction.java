package com.sollabex.sdk.Behavioral;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConstruction {

    public String buildJson(Payload p) {
        try {
            JSONObject json = new JSONObject();
            json.put("adId", p.adId);
            json.put("timePoint", p.timePoint);
            json.put("eventName", p.eventName);
            json.put("eventDetail", p.eventDetail);
            json.put("appName", p.appName);
            json.put("test", p.test);
            json.put("version", p.version);
            return json.toString();
        } catch (JSONException e) {
            // put only throws for a null name or a non-finite number, which no field is
            throw new IllegalStateException(e);
        }
    }
}
