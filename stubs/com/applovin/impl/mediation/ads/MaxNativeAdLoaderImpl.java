// Stand-in for the ad network's SDK, written for this project.
package com.applovin.impl.mediation.ads;

import com.applovin.impl.StandIn;
import com.applovin.impl.sdk.j;
import com.applovin.impl.u2;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

public class MaxNativeAdLoaderImpl {
    private final String adUnitId;
    private final j sdk;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoaderImpl(String adUnitId, j sdk) {
        this.adUnitId = adUnitId;
        this.sdk = sdk;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) { this.listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { revenueListener = listener; }
    /**
     * Extra parameters are dropped here, while MAX sends them with the ad request.
     */
    public void setExtraParameter(String key, String value) { }
    public void setLocalExtraParameter(String key, Object value) { }

    public void loadAd(MaxNativeAdView view) {
        StandIn.post(() -> {
            if (listener == null) return;
            if (!StandIn.fills(adUnitId)) listener.onNativeAdLoadFailed(adUnitId, StandIn.noFill());
            else listener.onNativeAdLoaded(null, new u2<>(adUnitId, MaxAdFormat.NATIVE,
                    new MaxNativeAd("Stand-in ad", "Native ad body", "AppLovin", "Install")));
        });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        view.render((u2<?>) ad, shown -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(shown);
        }, sdk);
        return true;
    }

    /**
     * Does nothing, where MAX destroys the native ad.
     */
    public void destroy(MaxAd ad) { }
}
