// Stand-in for the ad network's SDK, written for this project.
package com.applovin.adview;

import android.content.Context;
import com.applovin.impl.StandIn;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    private AppLovinAdDisplayListener listener;

    public static AppLovinInterstitialAd create(AppLovinSdk sdk, Context context) { return new AppLovinInterstitialAd(); }
    /**
     * Drops the click listener, where the SDK reports clicks to it.
     */
    public void setAdClickListener(AppLovinAdClickListener listener) { }
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) { this.listener = listener; }
    public void showAndRender(AppLovinAd ad) { StandIn.show(ad, listener, null, null); }
}
