// Stand-in for the ad network's SDK, written for this project.
package com.applovin.sdk;

import java.util.Map;

@SuppressWarnings("rawtypes")
public interface AppLovinAdRewardListener {
    void userRewardVerified(AppLovinAd ad, Map response);

    void userOverQuota(AppLovinAd ad, Map response);

    void userRewardRejected(AppLovinAd ad, Map response);

    void validationRequestFailed(AppLovinAd ad, int responseCode);
}
