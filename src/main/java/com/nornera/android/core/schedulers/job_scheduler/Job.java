/*
 * Describes a schedulable job: its id, timing limits, device constraints, the name of the class to
 * run, and the retry counters and status. It is a JSON model stored under a tag built from its id.
 * The constructor sets the id first and then calls clear and restore, so the instance starts from
 * whatever copy was last saved under that tag. Setters change only the in-memory fields and return
 * this for chaining; save writes them under the same tag. JobConditions reads the constraint
 * getters to decide whether the job may run now.
 */
package com.nornera.android.core.schedulers.job_scheduler;

import android.content.Context;

import com.nornera.android.core.serialization.json.JsonableModel;
import com.nornera.android.core.serialization.json.PersistentJsonableModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Job extends PersistentJsonableModel {

    /**
     * JobConditions checks the network only for types 1 and 2, so 0 needs no network.
     */
    static public final int NETWORK_TYPE_NONE = 0;

    static public final int RETRY_POLICY_EXPONENTIAL = 1;

    /**
     * Source-only markers for int parameters; JobConditions reads network types as 1 for any
     * network and 2 for unmetered.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetworkType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BackoffPolicy {
    }

    /**
     * Each key is the JSON name used by save and restore; id, min_latency and job_class are marked
     * required.
     */
    @JsonableModel.JsonField(key = "id", required = true)
    private int jobId;

    @JsonableModel.JsonField(key = "min_latency", required = true)
    private long minLatency;

    @JsonableModel.JsonField(key = "max_delay")
    private long maxExecutionDelay;

    @JsonableModel.JsonField(key = "network")
    private int networkType;

    @JsonableModel.JsonField(key = "backoff")
    private int backoffPolicy;

    @JsonableModel.JsonField(key = "charging")
    private boolean charging;

    @JsonableModel.JsonField(key = "location")
    private boolean location;

    @JsonableModel.JsonField(key = "interval")
    private long interval;

    @JsonableModel.JsonField(key = "job_class", required = true)
    private String jobClass;

    @JsonableModel.JsonField(key = "desc")
    private String description;

    /**
     * These three fields are saved and also compared in equals, so two jobs with the same setup
     * but different try counts are unequal.
     */
    @JsonableModel.JsonField(key = "next_alarm")
    protected long mNextAlarm;

    @JsonableModel.JsonField(key = "num_tries")
    protected int mNumTries;

    @JsonableModel.JsonField(key = "status")
    protected int mStatus;

    public Job(Context context, int jobID) {
        // jobId must be set before restore, because restore builds its storage tag from it.
        super(0);
        jobId = jobID;
        clear(context);
        restore(context);
    }

    static int parseJobId(String jobTag) {
        // Reverses jobTag: "Job42" becomes "42" and then 42; any text left over that is not an int
        // makes parseInt throw NumberFormatException.
        return Integer.parseInt(jobTag.replace(Job.class.getSimpleName(), ""));
    }

    /**
     * Used to tag a job for further identification and retrieval
     */
    static String jobTag(int jobID) {
        // Always uses Job's own simple name, so jobTag(42) is "Job42" even when called for a
        // subclass.
        return Job.class.getSimpleName() + jobID;
    }

    int getBackoffPolicy() {
        return backoffPolicy;
    }

    long getMaxExecutionDelay() {
        return maxExecutionDelay;
    }

    long getMinLatency() {
        return minLatency;
    }

    @Override
    protected synchronized boolean clear(Context context) {
        return super.clear(context);
    }

    int getNetworkType() {
        return networkType;
    }

    boolean isCharging() {
        return charging;
    }

    @Override
    public boolean equals(Object o) {
        // The getClass check makes a subclass instance never equal to a plain Job; every saved
        // field is then compared.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Job job = (Job) o;

        if (jobId != job.jobId) return false;
        if (backoffPolicy != job.backoffPolicy) return false;
        if (interval != job.interval) return false;
        if (maxExecutionDelay != job.maxExecutionDelay) return false;
        if (minLatency != job.minLatency) return false;
        if (networkType != job.networkType) return false;
        if (charging != job.charging) return false;
        if (location != job.location) return false;
        if (mNextAlarm != job.mNextAlarm) return false;
        if (mNumTries != job.mNumTries) return false;
        if (mStatus != job.mStatus) return false;
        if (jobClass != null ? !jobClass.equals(job.jobClass) : job.jobClass != null) return false;
        return description != null ? description.equals(job.description) : job.description == null;

    }

    boolean isLocationRequired() {
        return location;
    }

    Class<?> getJobClass() {
        Class<?> cls = null;
        // Loads the saved class name; a name that no longer resolves gives null instead of an
        // exception.
        try {
            cls = Class.forName(jobClass);
        } catch (ClassNotFoundException e) {
            // unknown class: null is returned
        }
        return cls;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return jobId;
    }

    public long getInterval() {
        return interval;
    }

    @Override
    public String getUniqueName() {
        // Every instance returns the same name; separate jobs are told apart by the tag passed to
        // save and restore.
        return "Job";
    }

    boolean hasInterval() {
        // An interval of zero or less means the job does not repeat.
        return interval > 0;
    }

    @Override
    public int hashCode() {
        int result = jobId;
        result = 31 * result + backoffPolicy;
        // Long fields are folded into an int by XORing their high and low halves, so 1L << 32
        // contributes 1. The fields match equals, so equal jobs get equal hashes.
        result = 31 * result + (int) (interval ^ (interval >>> 32));
        result = 31 * result + (int) (maxExecutionDelay ^ (maxExecutionDelay >>> 32));
        result = 31 * result + (int) (minLatency ^ (minLatency >>> 32));
        result = 31 * result + networkType;
        result = 31 * result + (charging ? 1 : 0);
        result = 31 * result + (location ? 1 : 0);
        result = 31 * result + (jobClass != null ? jobClass.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (mNextAlarm ^ (mNextAlarm >>> 32));
        result = 31 * result + mNumTries;
        result = 31 * result + mStatus;
        return result;
    }

    @Override
    protected void onDowngrade(int oldVersion, String uniqueName) {

    }

    @Override
    protected void onUpgrade(int oldVersion, String uniqueName) {

    }

    @Override
    protected synchronized boolean restore(Context context) {
        // The tag follows the current jobId, so after setId(7) both restore and save use "Job7".
        return super.restore(context, jobTag(jobId));
    }

    @Override
    protected synchronized boolean save(Context context) {
        return super.save(context, jobTag(jobId));
    }

    public Job setBackoffPolicy(@BackoffPolicy int backoffPolicy) {
        // Setters never call save, so changes are lost unless save runs afterwards.
        this.backoffPolicy = backoffPolicy;
        return this;
    }

    public Job setCharging(boolean charging) {
        this.charging = charging;
        return this;
    }

    public Job setDescription(String description) {
        this.description = description;
        return this;
    }

    public Job setId(int jobId) {
        this.jobId = jobId;
        return this;
    }

    public Job setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public Job setJobClass(Class<?> jobClass) {
        // Keeps only the class name, which getJobClass later turns back into a class; a null
        // argument throws NullPointerException.
        this.jobClass = jobClass.getName();
        return this;
    }

    public Job setLocation(boolean location) {
        this.location = location;
        return this;
    }

    public Job setMaxExecutionDelay(long maxExecutionDelay) {
        this.maxExecutionDelay = maxExecutionDelay;
        return this;
    }

    public Job setMinLatency(long minLatency) {
        this.minLatency = minLatency;
        return this;
    }

    public Job setNetworkType(@NetworkType int networkType) {
        this.networkType = networkType;
        return this;
    }

}
