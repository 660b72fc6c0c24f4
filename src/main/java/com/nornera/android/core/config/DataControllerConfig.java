package com.nornera.android.core.config;

import com.nornera.android.core.serialization.json.JsonableModel;

/**
 * A section of a configuration that says whether a kind of data is collected and sent.
 */
public class DataControllerConfig extends JsonableModel {

    @JsonableModel.JsonField(key = "enabled")
    boolean enabled;

    public DataControllerConfig() {
        reset();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Nothing is collected until the server says so.
     */
    public void reset() {
        enabled = false;
    }
}
