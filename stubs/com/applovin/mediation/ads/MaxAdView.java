// Stand-in for the ad network's SDK, written for this project.
package com.applovin.mediation.ads;

import android.widget.FrameLayout;
import com.applovin.impl.StandIn;
import com.applovin.impl.u2;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private volatile MaxAdViewAdListener listener;
    private volatile MaxAdRevenueListener revenueListener;
    private u2<?> shown;

    public MaxAdView(String adUnitId, MaxAdFormat format) {
        super(AppLovinSdk.context());
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdViewAdListener listener) { this.listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { revenueListener = listener; }
    /**
     * Extra parameters, local or not, are discarded here. The SDK passes them on with later loads.
     */
    public void setExtraParameter(String key, String value) { }
    public void setLocalExtraParameter(String key, Object value) { }
    /**
     * This does nothing, because this stub never refreshes. The SDK's view reloads on a timer
     * until this is called.
     */
    public void stopAutoRefresh() { }

    public void loadAd() {
        StandIn.post(() -> {
            if (listener == null) return;
            if (!StandIn.fills(adUnitId)) listener.onAdLoadFailed(adUnitId, StandIn.noFill());
            else listener.onAdLoaded(shown = new u2<>(adUnitId, format, null));
            if (isAttachedToWindow()) StandIn.post(this::display);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StandIn.post(this::display);
    }

    private void display() {
        u2<?> ad = shown;
        if (ad == null || ad.m0().getAndSet(true) || listener == null) return;
        listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
    }
}
