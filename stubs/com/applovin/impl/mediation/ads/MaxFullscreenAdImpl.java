// Stand-in for the ad network's SDK, written for this project.
package com.applovin.impl.mediation.ads;

import android.app.Activity;
import com.applovin.impl.StandIn;
import com.applovin.impl.u2;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxFullscreenAdImpl {
    private final String adUnitId;
    private final MaxAdFormat format;
    private volatile MaxAdListener listener;
    private volatile MaxAdRevenueListener revenueListener;
    private u2<?> loaded;

    public MaxFullscreenAdImpl(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) { this.listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { revenueListener = listener; }
    public boolean isReady() { return loaded != null; }

    /**
     * Loads any non-blank unit id without a network request, unlike MAX.
     */
    public void loadAd() {
        StandIn.post(() -> {
            if (listener == null) return;
            if (!StandIn.fills(adUnitId)) listener.onAdLoadFailed(adUnitId, StandIn.noFill());
            else listener.onAdLoaded(loaded = new u2<>(adUnitId, format, null));
        });
    }

    /**
     * Displays nothing and fires hidden one post later, where MAX hides only when the user closes
     * the ad.
     */
    public void showAd(Activity activity) {
        u2<?> ad = loaded;
        loaded = null;
        StandIn.post(() -> {
            MaxAdListener l = listener;
            if (l == null) return;
            if (ad == null) {
                l.onAdDisplayFailed(new u2<>(adUnitId, format, null), StandIn.error(-5213, "Ad not ready"));
                return;
            }
            l.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (l instanceof MaxRewardedAdListener) ((MaxRewardedAdListener) l).onUserRewarded(ad);
            StandIn.post(() -> { if (listener != null) listener.onAdHidden(ad); });
        });
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
    }
}
