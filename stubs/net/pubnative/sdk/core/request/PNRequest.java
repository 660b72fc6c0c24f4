// Stand-in for the Pubnative SDK (not served by any registry): one ad request. start() answers
// on the main looper: an ad for the placement, made from the app-wide targeting, or a failure
// when the app token or the placement is empty. Under COPPA mode no targeting is sent.
package net.pubnative.sdk.core.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.pubnative.sdk.core.Pubnative;

public class PNRequest {

    public interface Listener {
        void onPNRequestLoadFinish(PNRequest request, PNAdModel ad);

        void onPNRequestLoadFail(PNRequest request, Exception exception);
    }

    public void start(Context context, final String appToken, final String placementName, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appToken == null || appToken.isEmpty() || placementName == null || placementName.isEmpty()) {
                listener.onPNRequestLoadFail(this, new Exception("Pubnative: no app token or placement"));
                return;
            }
            PNAdTargetingModel targeting = Pubnative.isCoppaModeEnabled() ? null : Pubnative.getTargeting();
            listener.onPNRequestLoadFinish(this, new PNAdModel(placementName,
                    targeting != null ? "For " + targeting : "Untargeted"));
        });
    }
}
