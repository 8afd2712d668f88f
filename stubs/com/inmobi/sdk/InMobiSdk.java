// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InMobiSdk {
    private InMobiSdk() {
    }

    public static String getVersion() {
        // Fixed string, not the version of a linked SDK.
        return "10.0.0";
    }

    /** Starts with a non-blank account id; answers on the main thread. */
    public static void init(Context context, String accountId, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accountId == null || accountId.trim().isEmpty()) {
                listener.onInitializationComplete(new Error("Account id is not set"));
                return;
            }
            listener.onInitializationComplete(null);
        });
    }
}
