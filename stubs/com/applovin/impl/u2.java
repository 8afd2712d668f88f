// Stand-in for the ad network's SDK, written for this project.
package com.applovin.impl;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;
import java.util.concurrent.atomic.AtomicBoolean;

public class u2<T> implements MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final MaxNativeAd nativeAd;
    private final AtomicBoolean loadTracked = new AtomicBoolean(), impressionTracked = new AtomicBoolean();

    public u2(String adUnitId, MaxAdFormat format, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.nativeAd = nativeAd;
    }

    public String b() { return "com.applovin.mediation.adapters.AppLovinMediationAdapter"; }
    public AtomicBoolean o0() { return loadTracked; }
    public AtomicBoolean m0() { return impressionTracked; }
    public String getAdUnitId() { return adUnitId; }
    public MaxAdFormat getFormat() { return format; }
    public AppLovinSdkUtils.Size getSize() { return format.size; }
    /**
     * Always names AppLovin, where MAX names the network that won.
     */
    public String getNetworkName() { return "AppLovin"; }
    public String getCreativeId() { return "creative-" + adUnitId; }
    /**
     * Every ad reports 0.0025 here, where MAX reports each ad's own revenue.
     */
    public double getRevenue() { return 0.0025; }
    public MaxAdWaterfallInfo getWaterfall() { return null; }
    public MaxNativeAd getNativeAd() { return nativeAd; }
}
