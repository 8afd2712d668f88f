// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.ogury.ad;

import android.content.Context;
import com.ogury.ad.common.OguryMediation;

/**
 * Fills for any non-blank unit id and ignores bidResponse; each show fires impression, reward and
 * close at once, never a click.
 */
public final class OguryRewardedAd implements StandIn.Events {
    private final StandIn ad;
    private OguryRewardedAdListener listener;

    public OguryRewardedAd(Context context, String adUnitId, OguryMediation mediation) {
        ad = new StandIn(adUnitId);
    }

    public void setListener(OguryRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return ad.isLoaded();
    }

    public void load(String bidResponse) {
        ad.load(this);
    }

    public void show() {
        ad.show(this);
    }

    @Override public void loaded() { if (listener != null) listener.onAdLoaded(this); }
    @Override public void error(OguryAdError error) { if (listener != null) listener.onAdError(this, error); }
    @Override public void impression() { if (listener != null) listener.onAdImpression(this); }
    @Override public void rewarded() { if (listener != null) listener.onAdRewarded(this, new OguryReward()); }
    @Override public void closed() { if (listener != null) listener.onAdClosed(this); }
}
