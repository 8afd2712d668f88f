// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.internal.StandIn;
import java.util.Collections;
import java.util.List;

/** A text-only native ad: headline, body and call to action; no icon, images or media content. */
public final class NativeAd {
    private final ResponseInfo responseInfo = StandIn.newResponse();
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean impressed;
    private boolean destroyed;

    /** Made by the ad loader; events go to the loader's AdListener. */
    public NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * Fixed text for every ad, unlike the SDK, which returns the served ad's own headline, body
     * and call to action.
     */
    public String getHeadline() {
        return "Stand-in headline";
    }

    public String getBody() {
        return "Stand-in body text.";
    }

    public String getCallToAction() {
        return "Install";
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public List<Image> getImages() {
        return Collections.emptyList();
    }

    public MediaContent getMediaContent() {
        return null;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        onPaidEventListener = null;
    }

    /** Once per ad, when its NativeAdView is on a window: onAdImpression, then the paid event. */
    void reportImpression() {
        if (destroyed || impressed) return;
        impressed = true;
        AdListener listener = adListener;
        if (listener != null) listener.onAdImpression();
        OnPaidEventListener paid = onPaidEventListener;
        if (paid != null) paid.onPaidEvent(StandIn.paidValue());
    }

    void reportClick() {
        AdListener listener = adListener;
        if (destroyed || listener == null) return;
        listener.onAdOpened();
        listener.onAdClicked();
    }
}
