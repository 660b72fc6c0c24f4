/*
 * Builds the banner through the given Fn1 and adds it over the activity's content, centered
 * horizontally at the top or bottom edge with the mode's width and height. load, setVisibility and
 * destroy each post a Runnable that logs with the subclass's TAG and then calls the matching hook.
 * destroy calls the detaching hook before the subclass's cleanup hook.
 */
package com.dradero.tlplib.ads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dradero.tlplib.fns.Fn1;

/**
 * A banner view laid over the activity's content at its top or bottom edge. It starts hidden.
 * Every public call runs on the activity's UI thread through the hooks that subclasses override.
 */
public abstract class BannerBase<A extends View> {
    protected final Activity activity;
    /**
     * Stays null until the constructor's Runnable runs; calls posted to the UI thread after
     * construction run behind it and see the view set.
     */
    protected A banner;

    public BannerBase(
            final Activity activity, final boolean top, final BannerMode mode, final Fn1<A> createBanner
    ) {
        this.activity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                banner = createBanner.run();
                banner.setVisibility(View.GONE);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        mode.width(), mode.height(),
                        Gravity.CENTER_HORIZONTAL | (top ? Gravity.TOP : Gravity.BOTTOM)
                );
                activity.addContentView(banner, params);
                // TAG() can run here while the subclass constructor is still inside super(), so it
                // must not depend on subclass instance fields.
                Log.d(TAG(), "created, at the " + (top ? "top" : "bottom"));
            }
        });
    }

    protected abstract String TAG();

    protected abstract void loadRunsOnUiThread();

    protected void setVisibilityRunsOnUiThread(boolean visible) {
        banner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void beforeDestroyRunsOnUiThread() {
        // The parent may be null if the view was already removed, so removal is skipped in that
        // case; otherwise this undoes addContentView.
        ViewGroup parent = (ViewGroup) banner.getParent();
        if (parent != null) parent.removeView(banner);
    }

    protected void afterDestroyRunsOnUiThread() {}

    public void load() {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                Log.d(TAG(), "load");
                loadRunsOnUiThread();
            }
        });
    }

    public void setVisibility(final boolean visible) {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                Log.d(TAG(), "setVisibility " + visible);
                setVisibilityRunsOnUiThread(visible);
            }
        });
    }

    public void destroy() {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                Log.d(TAG(), "destroy");
                beforeDestroyRunsOnUiThread();
                afterDestroyRunsOnUiThread();
            }
        });
    }
}
