// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;

/** Shared behaviour of the stand-in: answers on the main thread, fill rule. */
final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    static void post(Runnable task) {
        MAIN.post(task);
    }

    /** A placement fills when its id is a positive number. */
    static boolean fills(long placementId) {
        // Any positive id fills; the SDK asks its ad server.
        return placementId > 0;
    }

    static InMobiAdRequestStatus noFill() {
        return new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL);
    }
}
