package com.nornera.android.location;

/**
 * A part of the location SDK that runs on its own thread of the runner. Registering it calls
 * onStart, then onReady; onStop ends it through the runner, onPause releases what it holds at
 * once.
 */
public interface LocationModule
{
    void onStart();

    void onStop();

    void onPause();

    void onReady();
}
