// Stand-in for the LoopMe ad SDK (not served by any registry): a full-screen video ad. A load with
// a non-empty app key succeeds and an empty one fails, heard on the main looper. show() lays the
// ad over the activity and plays its video to the end; a tap on it is a click that closes it.
package com.loopme;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopme.common.LoopMeError;

public class LoopMeInterstitial {
    public interface Listener {
        void onLoopMeInterstitialClicked(LoopMeInterstitial ad);
        void onLoopMeInterstitialExpired(LoopMeInterstitial ad);
        void onLoopMeInterstitialHide(LoopMeInterstitial ad);
        void onLoopMeInterstitialLeaveApp(LoopMeInterstitial ad);
        void onLoopMeInterstitialLoadFail(LoopMeInterstitial interstitial, LoopMeError error);
        void onLoopMeInterstitialLoadSuccess(LoopMeInterstitial ad);
        void onLoopMeInterstitialShow(LoopMeInterstitial ad);
        void onLoopMeInterstitialVideoDidReachEnd(LoopMeInterstitial ad);
    }

    private final String appKey;
    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean ready;

    private LoopMeInterstitial(String appKey, Activity activity) {
        this.appKey = appKey;
        this.activity = activity;
    }

    public static LoopMeInterstitial getInstance(String appKey, Activity activity) {
        return new LoopMeInterstitial(appKey, activity);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        final boolean loads = appKey != null && !appKey.isEmpty();
        main.post(new Runnable() {
            @Override public void run() {
                ready = loads;
                if (listener == null) return;
                if (loads) listener.onLoopMeInterstitialLoadSuccess(LoopMeInterstitial.this);
                else listener.onLoopMeInterstitialLoadFail(LoopMeInterstitial.this, new LoopMeError("no app key"));
            }
        });
    }

    public void show() {
        if (!ready) return;
        ready = false;
        final TextView ad = new TextView(activity);
        ad.setBackgroundColor(Color.rgb(180, 60, 10));
        ad.setTextColor(Color.WHITE);
        ad.setText("LoopMe video ad " + appKey);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                ((ViewGroup) ad.getParent()).removeView(ad);
                if (listener == null) return;
                listener.onLoopMeInterstitialClicked(LoopMeInterstitial.this);
                listener.onLoopMeInterstitialHide(LoopMeInterstitial.this);
            }
        });
        activity.addContentView(ad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onLoopMeInterstitialShow(this);
        // In this stub the video's end is reported on the next turn of the main looper, with no
        // video played, whereas LoopMe reports it only once the video has actually played through.
        main.post(new Runnable() {
            @Override public void run() {
                if (listener != null) listener.onLoopMeInterstitialVideoDidReachEnd(LoopMeInterstitial.this);
            }
        });
    }
}
