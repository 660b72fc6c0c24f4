package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The view the app shows a native ad in. Its child views carry the asset keys as tags; a view
 * the support network draws by itself is added on top of them.
 */
public class AdClientNativeAdView extends FrameLayout {

    private View supportView;

    public AdClientNativeAdView(Context context) {
        super(context);
    }

    /** Replaces the network's view; null removes it. */
    public void setSupportView(View supportView) {
        if(this.supportView != null) {
            removeView(this.supportView);
        }
        this.supportView = supportView;
        if(supportView != null) {
            addView(supportView);
        }
    }
}
