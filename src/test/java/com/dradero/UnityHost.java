package com.dradero;

import android.app.Activity;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the plug-in tests share: Unity's activity and listeners that record their calls. */
public abstract class UnityHost {
    protected Activity activity;
    protected final List<String> calls = new ArrayList<>();

    @Before public void startUnity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    /** A listener of the given interface that records each call as "name args...". */
    @SuppressWarnings("unchecked")
    protected <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            calls.add(m.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            return null;
        });
    }

    protected ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }
}
