// Stand-in for the MoPub SDK (not served by any registry): its bundled art, each a plain
// solid-colour drawable.
package com.mopub.common.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public enum Drawables {
    NATIVE_PRIVACY_INFORMATION_ICON(Color.rgb(120, 120, 120));

    private final int color;

    Drawables(int color) {
        this.color = color;
    }

    public Drawable createDrawable(Context context) {
        return new ColorDrawable(color);
    }
}
