// Stand-in for the MobVista SDK (not served by any registry): loads campaigns for a unit.
// load() answers on the main looper: an error before a valid SDK init, no campaign for an empty
// unit id, else ad_num campaigns. registerView() makes the given views report clicks.
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MvNativeHandler {
    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener listener;
    private final List<View> registeredViews = new ArrayList<>();

    public MvNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final String appId = MobVistaSDKFactory.getMobVistaSDK().getAppId();
        final String unitId = (String) properties.get("unit_id");
        final Object adNum = properties.get("ad_num");
        // This stub builds campaigns locally from the unit id and the app id read before posting,
        // where the SDK fetches them from its servers.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (appId == null) {
                listener.onAdLoadError("MobVista SDK not initialised");
                return;
            }
            List<Campaign> campaigns = new ArrayList<>();
            for (int i = 0; unitId != null && !unitId.isEmpty() && i < (adNum instanceof Integer ? (Integer) adNum : 1); i++) {
                campaigns.add(new Campaign(unitId, appId));
            }
            listener.onAdLoaded(campaigns, 0);
        });
    }

    public void registerView(View view, List<View> clickableViews, final Campaign campaign) {
        unregisterViews();
        if (campaign == null) return;
        for (View clickableView : clickableViews) {
            clickableView.setOnClickListener(v -> {
                if (listener != null) listener.onAdClick(campaign);
            });
            registeredViews.add(clickableView);
        }
    }

    public void release() {
        unregisterViews();
        listener = null;
    }

    private void unregisterViews() {
        for (View view : registeredViews) view.setOnClickListener(null);
        registeredViews.clear();
    }
}
