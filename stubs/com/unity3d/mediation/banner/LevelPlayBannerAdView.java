// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.widget.FrameLayout;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.internal.StandIn;

/** A banner: loads once, is displayed (with its impression) once attached, reports clicks. */
public class LevelPlayBannerAdView extends FrameLayout {
    private final String adUnitId;
    private LevelPlayBannerAdViewListener listener;
    private LevelPlayAdInfo loaded;

    public LevelPlayBannerAdView(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
        setOnClickListener(view -> {
            if (loaded != null && listener != null) listener.onAdClicked(loaded);
        });
    }

    /**
     * The size is ignored in this stub, unlike LevelPlay, where it sets the size of the banner
     * requested.
     */
    public void setAdSize(LevelPlayAdSize adSize) {
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.post(() -> {
            if (listener == null) return;
            if (StandIn.fills(adUnitId)) {
                loaded = new LevelPlayAdInfo(adUnitId);
                listener.onAdLoaded(loaded);
            } else {
                listener.onAdLoadFailed(StandIn.noFill());
            }
        });
    }

    /**
     * This is empty because this stub never refreshes, whereas LevelPlay banners refresh on their
     * own.
     */
    public void pauseAutoRefresh() {
    }

    public void destroy() {
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StandIn.post(() -> {
            if (loaded != null && listener != null) {
                listener.onAdDisplayed(loaded);
                StandIn.impression(loaded);
            }
        });
    }
}
