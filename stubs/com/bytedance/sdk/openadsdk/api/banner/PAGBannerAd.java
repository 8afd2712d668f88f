// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;
import android.widget.FrameLayout;
import com.bytedance.sdk.openadsdk.api.PAGSdk;

/**
 * A blank placement id answers no fill (20001). The view reports onAdShowed once attached to a
 * window; a click on it reports onAdClicked.
 */
public final class PAGBannerAd {
    private final View bannerView;
    private PAGBannerAdInteractionListener listener;
    private boolean showed;

    private PAGBannerAd() {
        bannerView = new FrameLayout(PAGSdk.getContext()) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (showed) return;
                showed = true;
                PAGSdk.post(() -> {
                    if (listener != null) listener.onAdShowed();
                });
            }
        };
        bannerView.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked();
        });
    }

    public static void loadAd(String placementId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        PAGSdk.post(() -> {
            if (placementId == null || placementId.trim().isEmpty()) listener.onError(20001, "No fill");
            else listener.onAdLoaded(new PAGBannerAd());
        });
    }

    public View getBannerView() {
        return bannerView;
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }
}
