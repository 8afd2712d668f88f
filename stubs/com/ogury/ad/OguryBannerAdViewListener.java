// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.ogury.ad;

public interface OguryBannerAdViewListener {
    void onAdLoaded(OguryBannerAdView ad);

    void onAdError(OguryBannerAdView ad, OguryAdError error);

    void onAdImpression(OguryBannerAdView ad);

    void onAdClicked(OguryBannerAdView ad);

    void onAdClosed(OguryBannerAdView ad);
}
