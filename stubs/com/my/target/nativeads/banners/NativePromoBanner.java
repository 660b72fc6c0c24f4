// Stand-in for the myTarget SDK (not served by any registry): a promo banner made from the
// request: an even slot id promotes an app in the store, an odd one a web site; the description
// carries the custom params that were sent.
package com.my.target.nativeads.banners;

import com.my.target.nativeads.models.ImageData;

import stubserver.StubServer;

public class NativePromoBanner {
    private final int slotId;
    private final String customParams;

    public NativePromoBanner(int slotId, String customParams) {
        this.slotId = slotId;
        this.customParams = customParams;
    }

    public String getTitle() {
        return "myTarget ad " + slotId;
    }

    public String getDescription() {
        return "For " + customParams;
    }

    public String getAgeRestrictions() {
        return "12+";
    }

    public String getDisclaimer() {
        return "";
    }

    public String getAdvertisingLabel() {
        return "Ad";
    }

    public ImageData getIcon() {
        return new ImageData(StubServer.imagesUrl + "/mytarget/" + slotId + "/icon.png", 64, 64);
    }

    public ImageData getImage() {
        return new ImageData(StubServer.imagesUrl + "/mytarget/" + slotId + "/image.png", 1200, 628);
    }

    public String getCtaText() {
        return "store".equals(getNavigationType()) ? "Install" : "Visit";
    }

    public String getNavigationType() {
        return slotId % 2 == 0 ? "store" : "web";
    }

    /** 1.0 to 5.0, from the slot id. */
    public float getRating() {
        return 1 + (slotId % 41) / 10f;
    }

    public int getVotes() {
        return slotId * 10;
    }

    public String getCategory() {
        return "Games";
    }

    public String getSubcategory() {
        return "Puzzle";
    }

    public String getDomain() {
        return "site" + slotId + ".example";
    }
}
