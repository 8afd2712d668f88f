// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.inmobi.ads;

import android.content.Context;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import java.util.HashMap;
import java.util.Map;

/** One placement, interstitial or rewarded: every show unlocks the placement's reward. */
public final class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private AdMetaInfo loaded;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Extras are dropped here, while the real SDK sends them with the ad request.
     */
    public void setExtras(Map<String, String> extras) {
    }

    public void load() {
        StandIn.post(() -> {
            if (StandIn.fills(placementId)) {
                loaded = new AdMetaInfo(placementId);
                listener.onAdLoadSucceeded(this, loaded);
            } else {
                listener.onAdLoadFailed(this, StandIn.noFill());
            }
        });
    }

    public PreloadManager getPreloadManager() {
        return new PreloadManager() {
            @Override
            public void preload() {
                StandIn.post(() -> {
                    if (StandIn.fills(placementId)) listener.onAdFetchSuccessful(InMobiInterstitial.this, new AdMetaInfo(placementId));
                    else listener.onAdFetchFailed(InMobiInterstitial.this, StandIn.noFill());
                });
            }

            @Override
            public void load() {
                InMobiInterstitial.this.load();
            }
        };
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void show() {
        AdMetaInfo info = loaded;
        loaded = null;
        StandIn.post(() -> {
            if (info == null) {
                listener.onAdDisplayFailed(this);
                return;
            }
            listener.onAdDisplayed(this, info);
            Map<Object, Object> rewards = new HashMap<>();
            rewards.put("reward", 1);
            listener.onRewardsUnlocked(this, rewards);
        });
        // Dismissal is posted right after display with no user action, whereas the real SDK
        // reports it only when the user closes the ad.
        if (info != null) StandIn.post(() -> listener.onAdDismissed(this));
    }
}
