/*
 * Decides whether the device currently satisfies a Job's constraints: charging, an enabled
 * location provider, and network access. meetsConditions runs only the charging and location
 * checks the job asks for. The network check always runs but passes for any type other than 1 or
 * 2.
 */
package com.nornera.android.core.schedulers.job_scheduler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.nornera.android.core.communication.util.NetworkAccessTools;

class JobConditions {

    private boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS provider or the network provider being on is enough.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean isCharging(Context context) {
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without registering anything; if it returns null, the device is treated as not charging.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean charging = false;
        if (intent != null) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging; a missing status extra gives -1, which counts as
            // not charging.
            charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        }
        return charging;
    }

    private boolean isNetworkConditionMet(Context context, Job job) {
        boolean result = true;
        // 2: unmetered network required, 1: any network required
        if (job.getNetworkType() == 2) {
            result = NetworkAccessTools.isConnectedViaWifi(context);
        } else if (job.getNetworkType() == 1) {
            result = NetworkAccessTools.isNetworkAvailable(context);
        }
        return result;
    }

    public boolean meetsConditions(Context context, Job job) {
        boolean result = true;

        if (job.isCharging()) {
            // The non-short-circuit &= still runs the later checks after a failure, for example
            // checking location even when the device is not charging.
            result &= isCharging(context);
        }

        if (job.isLocationRequired()) {
            result &= isLocationEnabled(context);
        }

        result &= isNetworkConditionMet(context, job);

        return result;
    }
}
