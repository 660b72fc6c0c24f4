package com.sollabex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The base of the SDK's messages; run() sends one. A message made with a repeat time runs
 * again every that many seconds, counted from when it is made, on the main thread's looper.
 */
public abstract class TwineMessage implements Runnable {

    protected Context context;

    public TwineMessage(Context context) {
        this.context = context;
    }

    public TwineMessage(Context context, Integer repeatTime) {
        this(context);
        final long period = repeatTime * 1000L;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TwineMessage.this.run();
                handler.postDelayed(this, period);
            }
        }, period);
    }

    public abstract void run();
}
