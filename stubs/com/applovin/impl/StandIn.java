// Stand-in for the ad network's SDK, written for this project.
package com.applovin.impl;

import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import java.util.HashMap;

public final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) { MAIN.post(task); }
    public static boolean fills(String unitId) { return unitId != null && !unitId.trim().isEmpty(); }
    public static MaxError noFill() { return error(204, "No Fill"); }

    public static MaxError error(int code, String message) {
        return new MaxError() {
            public int getCode() { return code; }
            public String getMessage() { return message; }
            public MaxAdWaterfallInfo getWaterfall() { return null; }
        };
    }

    /**
     * Runs the whole display cycle at once and hides one post later, where the SDK hides only when
     * the user closes the ad.
     */
    public static void show(AppLovinAd ad, AppLovinAdDisplayListener display, AppLovinAdRewardListener reward,
                            AppLovinAdVideoPlaybackListener video) {
        post(() -> {
            if (display != null) display.adDisplayed(ad);
            if (video != null) {
                video.videoPlaybackBegan(ad);
                video.videoPlaybackEnded(ad, 100.0, true);
            }
            if (reward != null) reward.userRewardVerified(ad, new HashMap<>());
        });
        post(() -> { if (display != null) display.adHidden(ad); });
    }
}
