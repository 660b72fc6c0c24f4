// Stand-in for the Pubnative SDK (not served by any registry): a loaded ad. startTracking()
// counts the impression once and a click anywhere in the view, which also opens the ad's page.
package net.pubnative.sdk.core.request;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import stubserver.StubServer;

public class PNAdModel {

    public interface Listener {
        void onPNAdImpression(PNAdModel ad);

        void onPNAdClick(PNAdModel ad);
    }

    private final String placementName;
    private final String description;
    private View trackedView;
    private boolean impressionTracked;

    PNAdModel(String placementName, String description) {
        this.placementName = placementName;
        this.description = description;
    }

    public String getTitle() {
        return "Pubnative ad " + placementName;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getIconUrl() {
        return StubServer.imagesUrl + "/pubnative/" + placementName + "/icon.png";
    }

    public String getBannerUrl() {
        return StubServer.imagesUrl + "/pubnative/" + placementName + "/banner.png";
    }

    public String getClickUrl() {
        return "https://pubnative.example/" + placementName + "/click";
    }

    public String getContentInfoClickUrl() {
        return "https://pubnative.example/content-info";
    }

    public String getContentInfoImageUrl() {
        return StubServer.imagesUrl + "/pubnative/content-info.png";
    }

    public void startTracking(View view, final Listener listener) {
        stopTracking();
        trackedView = view;
        track(view, v -> {
            listener.onPNAdClick(this);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getClickUrl()));
            v.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        // This stub reports the impression once per ad as soon as tracking starts, where the SDK
        // waits until the view is visible on screen.
        if (!impressionTracked) {
            impressionTracked = true;
            listener.onPNAdImpression(this);
        }
    }

    public void stopTracking() {
        if (trackedView != null) track(trackedView, null);
        trackedView = null;
    }

    private static void track(View view, View.OnClickListener onClick) {
        view.setOnClickListener(onClick);
        if (onClick == null) view.setClickable(false);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) track(((ViewGroup) view).getChildAt(i), onClick);
        }
    }
}
