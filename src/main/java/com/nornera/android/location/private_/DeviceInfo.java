/*
 * Carries OS, build, locale and app fields as a JsonableModel, filled in by DeviceInfoProvider.
 * writeTo serializes the fields through parseToJSON and copies each resulting key into the
 * caller's object, so they merge into a request body instead of nesting under one key.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The device and app fields that go with each request to the location servers.
 */
public class DeviceInfo
        extends JsonableModel
{

    /**
     * A fixed value, which DeviceInfoProvider does not set.
     */
    @JsonField(key = "os")
    String
            os = "android";

    @JsonField(key = "os_version")
    String
            osVersion;

    @JsonField(key = "sdk_int")
    int
            sdkInt;

    @JsonField(key = "manufacturer")
    String
            manufacturer;

    @JsonField(key = "model")
    String
            model;

    @JsonField(key = "locale")
    String
            locale;

    @JsonField(key = "package")
    String
            packageName;

    @JsonField(key = "app_version")
    String
            appVersion;

    /**
     * Adds each field that is known to the given object.
     */
    public void writeTo(JSONObject json) throws JSONException, InvalidMappingException
    {
        JSONObject fields = parseToJSON();
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            // put replaces any value the target already holds under the same key, so these fields
            // win over earlier ones.
            json.put(key, fields.get(key));
        }
    }
}
