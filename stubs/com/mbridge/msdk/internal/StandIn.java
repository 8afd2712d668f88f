// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.mbridge.msdk.internal;

import android.os.Handler;
import android.os.Looper;
public final class StandIn {
    public static final String NO_FILL = "EXCEPTION_RETURN_EMPTY";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }
    public static boolean fills(String unitId) {
        return unitId != null && !unitId.trim().isEmpty();
    }

    public static String creativeId(String unitId) {
        return "creative-" + unitId;
    }
}
