// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.google.android.gms.ads.internal;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import java.util.concurrent.atomic.AtomicInteger;

/** Shared behaviour of the stand-in: main-thread answers, fill rule, fixed paid value. */
public final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger RESPONSES = new AtomicInteger();

    private StandIn() {
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    /** A unit id fills when it is not blank. */
    public static boolean fills(String unitId) {
        return unitId != null && !unitId.trim().isEmpty();
    }

    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill");
    }

    public static ResponseInfo newResponse() {
        return new ResponseInfo("stand-in-response-" + RESPONSES.incrementAndGet());
    }

    /** Fixed revenue of one impression: 2500 micros USD, precision 1. */
    public static AdValue paidValue() {
        // Every impression reports the same 2500 micros (0.0025 USD), unlike the SDK, which
        // reports each ad's own value.
        return new AdValue(1, "USD", 2500L);
    }
}
