// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.mbridge.msdk.out;

import android.content.Context;
import com.mbridge.msdk.internal.StandIn;
public final class MBridgeSDK {
    private static volatile boolean initialized;

    private MBridgeSDK() {
    }

    public interface InitListener {
        void onInitSuccess();

        void onInitFail(String msg);
    }

    public static String getSDKVersion() {
        return "1.0.0";
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(Context context, String appId, String appKey, InitListener listener) {
        StandIn.post(() -> {
            if (StandIn.fills(appId) && StandIn.fills(appKey)) {
                initialized = true;
                listener.onInitSuccess();
            } else {
                listener.onInitFail("init error");
            }
        });
    }

    /**
     * Ignored in this stub; the real SDK records the consent setting.
     */
    public static void setConsentStatus(boolean consent) {
    }

    public static void setDoNotTrackStatus(boolean doNotTrack) {
    }

    public static void setCoppaStatus(boolean coppa) {
    }
}
