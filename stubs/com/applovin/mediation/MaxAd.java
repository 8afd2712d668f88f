// Stand-in for the ad network's SDK, written for this project.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Only a subset of the MaxAd methods is declared.
 */
public interface MaxAd {
    String getAdUnitId();

    MaxAdFormat getFormat();

    AppLovinSdkUtils.Size getSize();

    String getNetworkName();

    String getCreativeId();

    double getRevenue();

    MaxAdWaterfallInfo getWaterfall();

    MaxNativeAd getNativeAd();
}
