package com.dradero.tlplib.ads;

import android.view.ViewGroup;

/** How a banner view is sized on the screen. */
public abstract class BannerMode {
    abstract int width();
    abstract int height();

    /** As large as the ad's own content. */
    public static class WrapContent extends BannerMode {
        public static final WrapContent instance = new WrapContent();

        private WrapContent() {}

        @Override int width() { return ViewGroup.LayoutParams.WRAP_CONTENT; }
        @Override int height() { return ViewGroup.LayoutParams.WRAP_CONTENT; }
    }

    /** A fixed size in pixels. */
    public static class FixedSize extends BannerMode {
        public final int width, height;

        public FixedSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override int width() { return width; }
        @Override int height() { return height; }
    }
}
