// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.vungle.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A loaded banner makes its impression once it is attached to a window. */
public final class VungleBannerView extends FrameLayout {
    private final BaseAd ad;
    private boolean impressed;

    public VungleBannerView(Context context, String placementId, VungleAdSize size) {
        super(context);
        ad = new BaseAd(context, placementId) {
        };
    }

    public BannerAdListener getAdListener() {
        return (BannerAdListener) ad.getAdListener();
    }

    public void setAdListener(BannerAdListener listener) {
        ad.setAdListener(listener);
    }

    public void load(String adMarkup) {
        ad.load(adMarkup);
        BaseAd.post(() -> {
            if (isAttachedToWindow()) impression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BaseAd.post(this::impression);
    }

    private void impression() {
        BaseAdListener l = ad.getAdListener();
        if (impressed || !ad.isLoaded() || l == null) return;
        impressed = true;
        l.onAdImpression(ad);
    }

    public void finishAd() {
        ad.setAdListener(null);
        removeAllViews();
    }
}
