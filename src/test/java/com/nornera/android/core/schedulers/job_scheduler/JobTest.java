/*
 * Tests Job persistence and JobConditions. A job saved under its id reloads equal when constructed
 * again with that id, and its tag and id convert into each other. The conditions check charging,
 * enabled location providers and the active network type, which the tests set through a sticky
 * battery broadcast and the shadow location and connectivity managers.
 */
package com.nornera.android.core.schedulers.job_scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class JobTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedJobIsRestoredEqualUnderItsId() {
        // Sets every persisted setting, so equality after reload covers all of them.
        Job job = new Job(context, 42).setMinLatency(1000).setMaxExecutionDelay(5000).setNetworkType(2)
                .setBackoffPolicy(Job.RETRY_POLICY_EXPONENTIAL).setCharging(true).setLocation(true)
                .setInterval(60000).setJobClass(JobConditions.class).setDescription("sync");
        // The try count is set directly so the saved copy must carry it too.
        job.mNumTries = 3;
        assertTrue(job.save(context));

        // Constructing with an id that was saved loads the stored job, so it equals the original
        // along with its hash and job class.
        Job restored = new Job(context, 42);
        assertEquals(job, restored);
        assertEquals(job.hashCode(), restored.hashCode());
        assertEquals(JobConditions.class, restored.getJobClass());
        assertNotEquals(job, new Job(context, 43));
    }

    @Test
    public void jobTagAndParseJobIdInvertEachOther() {
        assertEquals("Job42", Job.jobTag(42));
        assertEquals(42, Job.parseJobId(Job.jobTag(42)));
    }

    @Test
    public void jobClassThatDoesNotResolveIsNull() throws Exception {
        Job job = new Job(context, 7);
        // An unknown class name leaves the job class null instead of throwing from the parse.
        job.parseFromJSON(new JSONObject("{\"id\":7,\"min_latency\":0,\"job_class\":\"no.such.JobClass\"}"));
        assertNull(job.getJobClass());
    }

    @Test
    public void chargingAndLocationAreCheckedWhenAsked() {
        JobConditions conditions = new JobConditions();
        Job job = new Job(context, 1).setCharging(true);
        // With no battery broadcast yet, a job that needs charging fails.
        assertFalse(conditions.meetsConditions(context, job));
        setBatteryStatus(BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertFalse(conditions.meetsConditions(context, job));
        // BATTERY_STATUS_FULL passes the charging check, while DISCHARGING does not.
        setBatteryStatus(BatteryManager.BATTERY_STATUS_FULL);
        assertTrue(conditions.meetsConditions(context, job));

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // A job that does not ask for location passes even with every provider off.
        assertTrue(conditions.meetsConditions(context, new Job(context, 2)));
        job.setLocation(true);
        assertFalse(conditions.meetsConditions(context, job));
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network provider alone is enough to meet the location requirement.
        assertTrue(conditions.meetsConditions(context, job));
    }

    @Test
    public void networkNoneAnyOrUnmetered() {
        JobConditions conditions = new JobConditions();
        Job none = new Job(context, 1).setNetworkType(Job.NETWORK_TYPE_NONE);
        Job any = new Job(context, 2).setNetworkType(1);
        Job unmetered = new Job(context, 3).setNetworkType(2);

        // With no active network, the none job passes and the any job fails.
        setNetwork(null);
        assertTrue(conditions.meetsConditions(context, none));
        assertFalse(conditions.meetsConditions(context, any));

        // Mobile data meets the any job but not the unmetered one, while wifi meets the unmetered
        // one.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertTrue(conditions.meetsConditions(context, any));
        assertFalse(conditions.meetsConditions(context, unmetered));

        setNetwork(ConnectivityManager.TYPE_WIFI);
        assertTrue(conditions.meetsConditions(context, unmetered));
    }

    private void setBatteryStatus(int status) {
        // The broadcast is sticky, so it stays available to later reads of the battery state.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    private void setNetwork(Integer type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type clears the active network, which is the no-connection case.
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
