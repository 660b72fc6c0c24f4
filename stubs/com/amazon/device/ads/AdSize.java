// Stand-in for the Amazon mobile ads SDK (not served by any registry): a banner's size in dp.
package com.amazon.device.ads;

public class AdSize {
    final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override public String toString() {
        return width + "x" + height;
    }
}
