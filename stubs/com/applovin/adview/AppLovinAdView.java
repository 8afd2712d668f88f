// Stand-in for the ad network's SDK, written for this project.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;
import com.applovin.impl.StandIn;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    private volatile AppLovinAdDisplayListener listener;
    private AppLovinAd ad;

    public AppLovinAdView(AppLovinSdk sdk, Context context) { super(context); }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) { this.listener = listener; }

    /**
     * Draws nothing and only reports the ad as displayed once the view is attached, where the SDK
     * renders the ad.
     */
    public void renderAd(AppLovinAd ad) {
        this.ad = ad;
        if (isAttachedToWindow()) StandIn.post(this::display);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StandIn.post(this::display);
    }

    private void display() {
        AppLovinAd shown = ad;
        ad = null;
        if (shown != null && listener != null) listener.adDisplayed(shown);
    }

    public void destroy() { listener = null; }
}
