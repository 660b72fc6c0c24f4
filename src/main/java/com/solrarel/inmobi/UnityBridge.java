/*
 * Static entry points that Unity calls to drive the InMobi SDK: initialisation, targeting
 * settings, and creation of interstitial and banner wrappers bound to Unity's current activity.
 * init hands its work to the UI thread and returns at once.
 */
package com.solrarel.inmobi;

import android.app.Activity;
import android.location.Location;

import com.inmobi.sdk.InMobiSdk;
import com.solrarel.inmobi.banner.Banner;
import com.solrarel.inmobi.interstitial.Interstitial;
import com.solrarel.inmobi.interstitial.InterstitialAdListenerBridge;
import com.unity3d.player.UnityPlayer;

public class UnityBridge {
  public static String getVersion() {
    return InMobiSdk.getVersion();
  }
  
  /**
   * Initialisation runs on the UI thread, so this returns before the SDK is initialised; the last
   * known location, when one exists, is passed on right after.
   */
  public static void init(final String accountId) {
    final Activity activity = UnityPlayer.currentActivity;
    activity.runOnUiThread(new Runnable() { public void run() {
      InMobiSdk.init(activity, accountId);
      
      Location loc = Utils.getLastKnownLocation(activity);
      if(loc != null) InMobiSdk.setLocation(loc);
    }});
  }
  
  /**
   * level is an ordinal index into LogLevel.values(): 0 picks the first constant, and a negative
   * or too large value throws ArrayIndexOutOfBoundsException.
   */
  public static void setLogLevel(int level) {
    InMobiSdk.setLogLevel(InMobiSdk.LogLevel.values()[level]);
  }

  public static void setAge(int age) {
    InMobiSdk.setAge(age);
  }
  
  /**
   * Matching is exact and case-sensitive, so any other string, such as "Male", leaves the gender
   * unset; null throws NullPointerException from the string switch.
   */
  public static void setGender(String gender) {
    switch(gender){
      case "male":
        InMobiSdk.setGender(InMobiSdk.Gender.MALE);
        break;
      case "female":
        InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
        break;
      default:
        break;
    }
  }
  
  public static Interstitial createInterstitial(final long placementId, final IUnityAdListener listener) {
    return new Interstitial(
      UnityPlayer.currentActivity, placementId, new InterstitialAdListenerBridge(listener)
    );
  }

  /**
   * Unlike createInterstitial, this passes the listener through unwrapped, and visibilityThreshold
   * goes to Banner ahead of the visibility flag.
   */
  public static Banner createBanner(
    final long placementId, final boolean initialyVisible, final int gravityHorizontal, final int gravityVertical,
    final int visibilityThreshold, final IUnityAdListener listener
  ) {
    return new Banner(
      UnityPlayer.currentActivity,
      placementId,
      visibilityThreshold,
      initialyVisible,
      gravityHorizontal, gravityVertical,
      listener
    );
  }
}
