package com.nornera.android.location.private_;

import com.nornera.android.core.serialization.json.JsonableModel;

/**
 * Whether visits are monitored, read from the "vm_config" JSON object.
 */
public class LocationConfig
        extends JsonableModel
{

    @JsonField(key = "enabled")
    boolean
            enabled;

    public LocationConfig()
    {
        setDefaults();
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Visits are not monitored until the server says so.
     */
    protected void setDefaults()
    {
        enabled = false;
    }
}
