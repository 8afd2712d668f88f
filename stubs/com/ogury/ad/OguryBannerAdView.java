// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.ogury.ad;

import android.content.Context;
import android.widget.FrameLayout;
import com.ogury.ad.common.OguryMediation;

/** A loaded banner makes its impression once it is attached to a window. */
public final class OguryBannerAdView extends FrameLayout implements StandIn.Events {
    private final StandIn ad;
    private OguryBannerAdViewListener listener;
    private boolean impressed;

    /**
     * Size and mediation are ignored here, while the real banner lays itself out at the chosen
     * size.
     */
    public OguryBannerAdView(Context context, String adUnitId, OguryBannerAdSize size, OguryMediation mediation) {
        super(context);
        ad = new StandIn(adUnitId);
    }

    public void setListener(OguryBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void load(String bidResponse) {
        ad.load(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StandIn.post(this::impression);
    }

    public void destroy() {
        listener = null;
    }

    @Override public void loaded() { if (listener != null) listener.onAdLoaded(this); if (isAttachedToWindow()) impression(); }
    @Override public void error(OguryAdError error) { if (listener != null) listener.onAdError(this, error); }
    @Override public void impression() {
        if (impressed || !ad.isLoaded() || listener == null) return;
        impressed = true;
        listener.onAdImpression(this);
    }
    @Override public void rewarded() { }
    @Override public void closed() { }
}
