package com.solrarel.inmobi;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class Utils {
  /**
   * The most accurate last known fix among the enabled providers, or null when there is none or
   * the app may not read it.
   */
  public static Location getLastKnownLocation(Activity activity) {
    LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    Location best = null;
    for (String provider : manager.getProviders(true)) {
      try {
        Location loc = manager.getLastKnownLocation(provider);
        if (loc != null && (best == null || loc.getAccuracy() < best.getAccuracy())) best = loc;
      } catch (SecurityException e) {
        // No location permission for this provider.
      }
    }
    return best;
  }
}
