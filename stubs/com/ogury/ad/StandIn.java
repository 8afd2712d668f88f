// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.ogury.ad;

import android.os.Handler;
import android.os.Looper;

/**
 * Shared behaviour of the stand-in: answers on the main thread, a unit fills when its id is not
 * blank, and a show reports impression, (reward) and closed, or fails when nothing is loaded.
 */
final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The events of one ad format, bound to its listener. */
    interface Events {
        void loaded();

        void error(OguryAdError error);

        void impression();

        void rewarded();

        void closed();
    }

    private final String adUnitId;
    private boolean loaded;

    StandIn(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    static void post(Runnable task) {
        MAIN.post(task);
    }

    boolean isLoaded() {
        return loaded;
    }

    void load(Events events) {
        post(() -> {
            if (adUnitId != null && !adUnitId.trim().isEmpty()) {
                loaded = true;
                events.loaded();
            } else {
                events.error(new OguryAdError(OguryAdError.Type.LOAD_ERROR, OguryAdError.NO_FILL, "No fill"));
            }
        });
    }

    void show(Events events) {
        boolean wasLoaded = loaded;
        loaded = false;
        post(() -> {
            if (!wasLoaded) {
                events.error(new OguryAdError(OguryAdError.Type.SHOW_ERROR, OguryAdError.NOT_LOADED, "No ad loaded"));
                return;
            }
            events.impression();
            events.rewarded();
            // Sent at once here; the real SDK reports the close when the user dismisses the ad.
            events.closed();
        });
    }
}
