// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.internal.StandIn;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/** Native ad loader: a load answers onNativeAdLoaded, or onAdFailedToLoad to the AdListener. */
public final class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;
    private volatile boolean loading;

    private AdLoader(Builder b) {
        adUnitId = b.adUnitId;
        nativeListener = b.nativeListener;
        adListener = b.adListener;
    }

    /**
     * The request is ignored, and fill depends only on the ad unit id. The SDK serves according to
     * the request.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        StandIn.post(() -> {
            loading = false;
            if (StandIn.fills(adUnitId)) {
                if (nativeListener != null) nativeListener.onNativeAdLoaded(new NativeAd(adListener));
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(StandIn.noFill());
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;
        private NativeAdOptions nativeAdOptions;

        /**
         * The context goes unused here, unlike in the SDK.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * Options are stored but never applied to the served ad, unlike in the SDK.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            nativeAdOptions = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
