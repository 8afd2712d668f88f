// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.unity3d.mediation.internal.StandIn;

public final class IronSource {
    private IronSource() {
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        StandIn.IMPRESSION_LISTENERS.addIfAbsent(listener);
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
        StandIn.IMPRESSION_LISTENERS.remove(listener);
    }

    /**
     * Ignored in this stub; the SDK passes consent on to the networks.
     */
    public static void setConsent(boolean consent) {
    }

    public static void setMetaData(String key, String value) {
    }
}
