// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.unity3d.mediation.internal;

import android.app.Activity;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

/** Common part of the full-screen ads: one load, one show (displayed, impression, closed). */
public abstract class FullScreenAd<L extends FullScreenAdListener> {
    private final String adUnitId;
    private L listener;
    private LevelPlayAdInfo loaded;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.post(() -> {
            if (StandIn.fills(adUnitId)) {
                loaded = new LevelPlayAdInfo(adUnitId);
                listener.onAdLoaded(loaded);
            } else {
                listener.onAdLoadFailed(StandIn.noFill());
            }
        });
    }

    public boolean isAdReady() {
        return loaded != null;
    }

    public void showAd(Activity activity) {
        LevelPlayAdInfo info = loaded;
        loaded = null;
        StandIn.post(() -> {
            if (info == null) {
                listener.onAdDisplayFailed(new LevelPlayAdError(509, "No ad to show"),
                        new LevelPlayAdInfo(adUnitId));
                return;
            }
            listener.onAdDisplayed(info);
            StandIn.impression(info);
            onShown(listener, info);
            // Sent at once here; LevelPlay sends it when the user closes the ad.
            listener.onAdClosed(info);
        });
    }

    /** Between the impression and the close, for what a format adds to a show. */
    protected void onShown(L listener, LevelPlayAdInfo info) {
    }
}
