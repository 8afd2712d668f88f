// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;
import com.inmobi.ads.listeners.BannerAdEventListener;
import java.util.Map;

public final class InMobiBanner extends FrameLayout {
    public enum AnimationType { ANIMATION_OFF }

    private final long placementId;
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setExtras(Map<String, String> extras) {
    }

    /**
     * This is ignored, so the banner loads only when load or preload is called, whereas the real
     * SDK reloads it by itself while auto refresh is on.
     */
    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void setAnimationType(AnimationType type) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandIn.post(() -> {
            BannerAdEventListener l = listener;
            if (l == null) return;
            if (StandIn.fills(placementId)) l.onAdLoadSucceeded(this, new AdMetaInfo(placementId));
            else l.onAdLoadFailed(this, StandIn.noFill());
        });
    }

    public PreloadManager getPreloadManager() {
        return new PreloadManager() {
            @Override
            public void preload() {
                StandIn.post(() -> {
                    BannerAdEventListener l = listener;
                    if (l == null) return;
                    if (StandIn.fills(placementId)) l.onAdFetchSuccessful(InMobiBanner.this, new AdMetaInfo(placementId));
                    else l.onAdFetchFailed(InMobiBanner.this, StandIn.noFill());
                });
            }

            @Override
            public void load() {
                InMobiBanner.this.load();
            }
        };
    }

    public void destroy() {
        listener = null;
    }
}
