/*
 * Places a Nornera smart banner over the Unity activity's window, anchored at the top or bottom
 * centre, and drives it through UI-thread tasks. Construction adds the view to the decor view and
 * then queues a load and a pause, so the banner starts hidden. onResume shows the banner, onPause
 * hides it, and isLoaded asks the view directly.
 */
package com.dradero.nornera_unity_adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdType;
import com.nornera.android.ads.AdView;
import com.unity3d.player.UnityPlayer;

public class Banner {
    private final Activity activity = UnityPlayer.currentActivity;
    private final AdView adView;

    public Banner(AdViewListenerInterface avli, boolean atTop) {
        BannerListener listener = new BannerListener(avli);

        this.adView = new AdView(this.activity);
        this.adView.setType(AdType.SMART_BANNER);
        this.adView.setAdListener(listener);

        int gravity = atTop ? Gravity.TOP : Gravity.BOTTOM;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            gravity | Gravity.CENTER_HORIZONTAL
        );

        ((ViewGroup) this.activity.getWindow().getDecorView()).addView(this.adView, lp);

        // start loading ads
        loadAd();
        // make invisible by default
        onPause();
    }

    private void setVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden banner takes no layout space.
        this.adView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isLoaded() { return this.adView.isLoaded(); }

    public void loadAd() {
        // Tasks are posted in call order, so the constructor's load runs before its pause.
        this.activity.runOnUiThread(new Runnable() { @Override public void run() {
            adView.loadAd();
        }});
    }

    public void onPause() {
        this.activity.runOnUiThread(new Runnable() { @Override public void run() {
            adView.pause(false);
            setVisibility(false);
        }});
    }

    public void onResume() {
        this.activity.runOnUiThread(new Runnable() { @Override public void run() {
            adView.resume();
            setVisibility(true);
        }});
    }
}
