// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.vungle.ads;

import android.content.Context;

/** A play reports start, impression, (reward) and end, or fails when nothing is loaded. */
public abstract class BaseFullscreenAd extends BaseAd {
    private boolean played;

    BaseFullscreenAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void play(Context context) {
        boolean ready = isLoaded() && !played;
        played = true;
        post(() -> {
            BaseAdListener l = getAdListener();
            if (l == null) return;
            if (!ready) {
                l.onAdFailedToPlay(this, new VungleError(VungleError.AD_NOT_LOADED, "Ad is not loaded"));
                return;
            }
            l.onAdStart(this);
            l.onAdImpression(this);
            if (l instanceof RewardedAdListener && this instanceof RewardedAd) {
                ((RewardedAdListener) l).onAdRewarded(this);
            }
            l.onAdEnd(this);
        });
    }
}
