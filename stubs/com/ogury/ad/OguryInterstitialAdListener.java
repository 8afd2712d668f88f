// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.ogury.ad;

public interface OguryInterstitialAdListener {
    void onAdLoaded(OguryInterstitialAd ad);

    void onAdError(OguryInterstitialAd ad, OguryAdError error);

    void onAdImpression(OguryInterstitialAd ad);

    void onAdClicked(OguryInterstitialAd ad);

    void onAdClosed(OguryInterstitialAd ad);

}
