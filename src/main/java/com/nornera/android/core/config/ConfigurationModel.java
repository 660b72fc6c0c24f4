package com.nornera.android.core.config;

import android.content.Context;

import com.nornera.android.core.serialization.json.JsonableModel;
import com.nornera.android.core.serialization.json.PersistentJsonableModel;

import java.util.concurrent.TimeUnit;

/**
 * A configuration fetched from a server and kept between runs.
 */
public abstract class ConfigurationModel extends PersistentJsonableModel {

    public static final long DEFAULT_SELF_UPDATE_TIME = TimeUnit.DAYS.toMillis(1);

    /**
     * How long a fetched configuration stays in force before it is fetched again, in milliseconds.
     */
    protected long mSelfUpdateInterval = DEFAULT_SELF_UPDATE_TIME;

    /**
     * When the configuration was last fetched, in wall-clock milliseconds; 0 for never.
     */
    @JsonableModel.JsonField(key = "last_update")
    public long mLastUpdateTimestamp;

    /**
     * Starts from the defaults, over which what was saved is restored.
     */
    protected ConfigurationModel(Context context, int version) {
        super(version);
        reset();
        restore(context);
    }

    /**
     * Sets every value to its default.
     */
    public abstract void reset();
}
