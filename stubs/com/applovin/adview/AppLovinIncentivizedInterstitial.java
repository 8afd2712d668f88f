// Stand-in for the ad network's SDK, written for this project.
package com.applovin.adview;

import android.content.Context;
import com.applovin.impl.StandIn;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial implements AppLovinAdLoadListener {
    private final String zoneId;
    private final AppLovinSdk sdk;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAd preloaded;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(AppLovinAdLoadListener listener) {
        loadListener = listener;
        sdk.getAdService().loadNextAdForZoneId(zoneId, this);
    }

    public void adReceived(AppLovinAd ad) { loadListener.adReceived(preloaded = ad); }
    public void failedToReceiveAd(int errorCode) { loadListener.failedToReceiveAd(errorCode); }

    public void show(Context context, AppLovinAdRewardListener reward, AppLovinAdVideoPlaybackListener video,
                     AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
        if (preloaded != null) show(preloaded, context, reward, video, display, click);
        preloaded = null;
    }

    /**
     * Presents nothing and ignores the context and click listener. Display, video and reward
     * callbacks fire at once, unlike the SDK, which plays the ad first.
     */
    public void show(AppLovinAd ad, Context context, AppLovinAdRewardListener reward,
                     AppLovinAdVideoPlaybackListener video, AppLovinAdDisplayListener display,
                     AppLovinAdClickListener click) {
        StandIn.show(ad, display, reward, video);
    }
}
