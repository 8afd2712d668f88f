// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.ogury.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.ogury.core.OguryError;

public final class Ogury {
    private Ogury() {
    }

    /**
     * A fixed value here, not the real version.
     */
    public static String getSdkVersion() {
        return "6.0.0";
    }

    /** Starts with a non-blank asset key; answers on the main thread. */
    public static void start(Context context, String assetKey, OguryOnStartListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (assetKey == null || assetKey.trim().isEmpty()) listener.onFailed(new OguryError(1000, "Asset key is not set"));
            else listener.onStarted();
        });
    }
}
