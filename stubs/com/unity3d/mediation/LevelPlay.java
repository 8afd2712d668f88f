// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.unity3d.mediation;

import android.content.Context;
import com.unity3d.mediation.internal.StandIn;

public final class LevelPlay {
    private LevelPlay() {
    }

    /**
     * Fixed here; LevelPlay returns its own version.
     */
    public static String getSdkVersion() {
        return "8.0.0";
    }

    /** Answers on the main thread: success for a non-blank app key, a failure otherwise. */
    public static void init(Context context, String appKey, LevelPlayInitListener listener) {
        StandIn.post(() -> {
            if (StandIn.fills(appKey)) listener.onInitSuccess();
            else listener.onInitFailed(new LevelPlayAdError(505, "Invalid app key"));
        });
    }
}
