// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One ad of a placement. A load answers on the main thread: loaded for a non-blank placement id,
 * a no-fill error for a blank one.
 */
public abstract class BaseAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String placementId;
    private BaseAdListener adListener;
    private String creativeId;

    BaseAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    static void post(Runnable task) {
        MAIN.post(task);
    }

    public BaseAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(BaseAdListener adListener) {
        this.adListener = adListener;
    }

    public String getCreativeId() {
        return creativeId;
    }

    boolean isLoaded() {
        return creativeId != null;
    }

    /**
     * Any non-blank placement fills and adMarkup is ignored here; Vungle loads from servers.
     */
    public void load(String adMarkup) {
        post(() -> {
            BaseAdListener l = adListener;
            if (placementId != null && !placementId.trim().isEmpty()) {
                creativeId = "stand-in-creative-" + placementId;
                if (l != null) l.onAdLoaded(this);
            } else if (l != null) {
                l.onAdFailedToLoad(this, new VungleError(VungleError.NO_FILL, "No fill"));
            }
        });
    }
}
