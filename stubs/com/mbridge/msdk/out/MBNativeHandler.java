// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;
import com.mbridge.msdk.internal.StandIn;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
public class MBNativeHandler implements BaseExtraInterfaceForHandler {
    private final String unitId;
    private NativeListener.NativeAdListener listener;
    private boolean loaded;

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        unitId = (String) properties.get("unit_id");
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void setExtraInfo(JSONObject extra) {
    }

    public String getCreativeIdWithUnitId() {
        return loaded ? StandIn.creativeId(unitId) : null;
    }

    public void load() {
        StandIn.post(() -> {
            NativeListener.NativeAdListener l = listener;
            if (l == null) return;
            if (StandIn.fills(unitId)) {
                loaded = true;
                // One made-up campaign is returned whenever the unit id is non-blank, rather than
                // the ads served for the unit.
                l.onAdLoaded(Collections.singletonList(new Campaign(unitId)), 0);
            } else {
                l.onAdLoadError(StandIn.NO_FILL);
            }
        });
    }

    public void registerView(View view, Campaign campaign) {
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClick(campaign);
        });
        StandIn.post(() -> {
            if (listener != null) listener.onLoggingImpression(1);
        });
    }

    public void unregisterView(View view, Campaign campaign) {
        view.setOnClickListener(null);
    }

    public void release() {
        listener = null;
        loaded = false;
    }
}
