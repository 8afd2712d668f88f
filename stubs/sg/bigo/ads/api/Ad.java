// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package sg.bigo.ads.api;

/**
 * A loaded ad. A full-screen show reports opened, impression, (rewarded), closed; a second show
 * or a show after destroy reports an error. A banner or native view reports one impression.
 */
public abstract class Ad {
    AdInteractionListener listener;
    private boolean used;
    boolean destroyed;

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    void present() {
        if (used || destroyed) {
            AdConfig.post(() -> {
                if (listener != null) listener.onAdError(new AdError(1002, "Ad is not ready to show"));
            });
            return;
        }
        used = true;
        AdConfig.post(() -> {
            AdInteractionListener l = listener;
            if (l == null) return;
            l.onAdOpened();
            l.onAdImpression();
            if (this instanceof RewardVideoAd && l instanceof RewardAdInteractionListener) {
                ((RewardAdInteractionListener) l).onAdRewarded();
            }
        });
        // Closes at once with no ad shown; the real SDK waits until the user dismisses it.
        AdConfig.post(() -> {
            if (listener != null) listener.onAdClosed();
        });
    }

    void impression() {
        if (used || destroyed) return;
        used = true;
        AdConfig.post(() -> {
            if (listener != null) listener.onAdImpression();
        });
    }

    void click() {
        if (listener != null && !destroyed) listener.onAdClicked();
    }
}
