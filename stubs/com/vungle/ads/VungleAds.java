// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.vungle.ads;

import android.content.Context;

public final class VungleAds {
    private VungleAds() {
    }

    public static String getSdkVersion() {
        return "7.0.0";
    }

    /**
     * Fixed token here; Vungle generates one.
     */
    public static String getBiddingToken(Context context) {
        return "stand-in-bidding-token";
    }

    /** Starts with a non-blank app id; answers on the main thread. */
    public static void init(Context context, String appId, InitializationListener listener) {
        BaseAd.post(() -> {
            if (appId == null || appId.trim().isEmpty()) listener.onError(new VungleError(VungleError.INVALID_APP_ID, "App id is not set"));
            else listener.onSuccess();
        });
    }
}
