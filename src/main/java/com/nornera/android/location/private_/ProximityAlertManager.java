/*
 * Registers and removes a system proximity alert around a point, always through the one
 * PendingIntent obtained in the constructor. Because the intent is shared, removeAlert cancels the
 * alert that addAlert registered. Both calls silently do nothing when the context is null or the
 * fine-location permission is not granted.
 */
package com.nornera.android.location.private_;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.nornera.android.core.util.Validator;
import com.nornera.android.location.geofencing.GeofencingIntents;

public class ProximityAlertManager {

    private PendingIntent pendingIntent;

    private Context context;

    public ProximityAlertManager(Context context) {
        this.pendingIntent = GeofencingIntents.getProximityAlertIntent(context);
        this.context = context;
    }

    public void removeAlert() {
        if (context != null &&
                Validator.isPermissionEnabled(context, "android.permission.ACCESS_FINE_LOCATION")) {
            LocationManager locationManager =
                    (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeProximityAlert(pendingIntent);
        }
    }

    public void addAlert(double latitude, double longitude, float radius) {
        if (context != null &&
                Validator.isPermissionEnabled(context, "android.permission.ACCESS_FINE_LOCATION")) {
            LocationManager locationManager =
                    (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            // An expiration of -1 keeps the alert active until it is removed.
            locationManager.addProximityAlert(latitude, longitude, radius, -1, pendingIntent);
        }
    }
}
