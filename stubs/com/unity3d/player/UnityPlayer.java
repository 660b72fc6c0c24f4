// Stand-in for Unity's player class: only the activity that the Unity host sets before it calls a
// plug-in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
