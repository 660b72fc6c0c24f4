package com.nornera.android.location.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.concurrent.TimeUnit;

/**
 * Crowd-sourcing limits read from the "cs_config" JSON object. Times are in milliseconds and sizes
 * in bytes.
 */
public class CrowdSourcingConfig
        extends JsonableModel
{

    /**
     * 30 min = 1,800,000 ms.
     */
    private static final long DEFAULT_ACTIVE_TIME = TimeUnit.MINUTES.toMillis(30);

    /**
     * 6 h = 21,600,000 ms.
     */
    private static final long DEFAULT_INACTIVE_TIME = TimeUnit.HOURS.toMillis(6);

    /**
     * 1 day = 86,400,000 ms.
     */
    private static final long DEFAULT_MIN_COLLECT_TIME = TimeUnit.DAYS.toMillis(1);

    /**
     * 1 h = 3,600,000 ms.
     */
    private static final long DEFAULT_TT_INTERVAL = TimeUnit.HOURS.toMillis(1);

    @JsonField(key = "active_time")
    @VisibleForTesting
    long
            activeTime;

    @JsonField(key = "inactive_time")
    @VisibleForTesting
    long
            inactiveTime;

    @JsonField(key = "max_transf_3g")
    @VisibleForTesting
    long
            maxTransferOver3G;

    @JsonField(key = "max_log_storage")
    @VisibleForTesting
    long
            maxLogStorage;

    @JsonField(key = "tt_interval")
    @VisibleForTesting
    long
            tentativeTransmissionsInterval;

    @JsonField(key = "min_collect_time")
    @VisibleForTesting
    long
            minCollectTime;

    /**
     * Defaults are set here so that every field holds a value before any JSON is applied.
     */
    public CrowdSourcingConfig()
    {
        setDefaults();
    }

    /**
     * Gets the maximum data amount allowed to be transferred in each send
     * connection over 3G
     *
     * @return amount in bytes
     */
    public long getMaxTransferOver3G()
    {
        return maxTransferOver3G;
    }

    /**
     * Gets the maximum amount of data to be stored on the device for
     * crowd sourcing
     *
     * @return the maximum amount of data to be stored on the device for
     * crowd sourcing
     */

    public long getMaxLogStorage()
    {
        return maxLogStorage;
    }

    /**
     * The minimum time interval until the next Tentative Transmission event
     *
     * @return the minimum time interval until the next Tentative Transmission event
     */

    public long getTentativeTransmissionsInterval()
    {
        return tentativeTransmissionsInterval;
    }

    /**
     * Gets the minimum time interval to send the stored logs
     *
     * @return minimum time interval to send the stored logs
     */

    public long getMinCollectTime()
    {
        return minCollectTime;
    }

    /**
     * Also called by LocationSdkConfig.reset to reuse this instance, so every field must be
     * assigned here.
     */
    protected void setDefaults()
    {
        activeTime = DEFAULT_ACTIVE_TIME;
        inactiveTime = DEFAULT_INACTIVE_TIME;
        // 30 * 1024 = 30,720 bytes.
        maxTransferOver3G = 30 * 1024L;
        // 1 * 1024 * 1024 = 1,048,576 bytes.
        maxLogStorage = 1 * 1024 * 1024L;
        minCollectTime = DEFAULT_MIN_COLLECT_TIME;
        tentativeTransmissionsInterval = DEFAULT_TT_INTERVAL;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        { return true; }
        if (o == null || getClass() != o.getClass())
        { return false; }

        CrowdSourcingConfig that = (CrowdSourcingConfig) o;

        if (activeTime != that.activeTime)
        { return false; }
        if (inactiveTime != that.inactiveTime)
        { return false; }
        if (maxTransferOver3G != that.maxTransferOver3G)
        { return false; }
        if (maxLogStorage != that.maxLogStorage)
        { return false; }
        if (tentativeTransmissionsInterval != that.tentativeTransmissionsInterval)
        { return false; }
        return minCollectTime == that.minCollectTime;
    }

    @Override
    public int hashCode()
    {
        // Folds each 64-bit long into 32 bits by XOR-ing its high and low halves, the same way
        // Long.hashCode does.
        int result = (int) (activeTime ^ (activeTime >>> 32));
        result = 31 * result + (int) (inactiveTime ^ (inactiveTime >>> 32));
        result = 31 * result + (int) (maxTransferOver3G ^ (maxTransferOver3G >>> 32));
        result = 31 * result + (int) (maxLogStorage ^ (maxLogStorage >>> 32));
        result = 31 * result + (int) (tentativeTransmissionsInterval ^
                (tentativeTransmissionsInterval >>> 32));
        result = 31 * result + (int) (minCollectTime ^ (minCollectTime >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "CrowdSourcingConfig{" +
                "mActiveTime=" + activeTime +
                ", mInactiveTime=" + inactiveTime +
                ", mMaxTransferenceOver3G=" + maxTransferOver3G +
                ", mMaxLogStorage=" + maxLogStorage +
                ", mTentativeTransmissionsInterval=" + tentativeTransmissionsInterval +
                ", mMinCollectTime=" + minCollectTime +
                '}';
    }
}
