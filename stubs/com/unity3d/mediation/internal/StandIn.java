// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.unity3d.mediation.internal;

import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import java.util.concurrent.CopyOnWriteArrayList;

/** Shared behaviour of the stand-in: main-thread answers, fill rule, impression data. */
public final class StandIn {
    public static final CopyOnWriteArrayList<ImpressionDataListener> IMPRESSION_LISTENERS =
            new CopyOnWriteArrayList<>();

    private StandIn() {
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** A unit id fills when it is not blank. */
    public static boolean fills(String unitId) {
        // Any non-blank unit id fills here; LevelPlay fill comes from networks.
        return unitId != null && !unitId.trim().isEmpty();
    }

    public static LevelPlayAdError noFill() {
        return new LevelPlayAdError(509, "No fill");
    }

    /** Sends the impression data of the shown ad [info] to every registered listener. */
    public static void impression(LevelPlayAdInfo info) {
        ImpressionData data = new ImpressionData(info);
        for (ImpressionDataListener listener : IMPRESSION_LISTENERS) {
            listener.onImpressionSuccess(data);
        }
    }
}
