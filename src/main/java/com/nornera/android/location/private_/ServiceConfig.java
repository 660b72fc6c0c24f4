package com.nornera.android.location.private_;

import com.nornera.android.core.serialization.json.JsonableModel;

/**
 * Whether the location service runs, read from the "serv_config" JSON object.
 */
public class ServiceConfig
        extends JsonableModel
{

    @JsonField(key = "enabled")
    boolean
            enabled;

    public ServiceConfig()
    {
        setDefaults();
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * The service runs unless the server says otherwise.
     */
    protected void setDefaults()
    {
        enabled = true;
    }
}
