// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.gms.ads.internal.StandIn;

/**
 * Holds the asset views of a native ad. After setNativeAd, the impression is reported once the
 * view is on a window, and a click on the view or an asset view reports a click.
 */
public final class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private View advertiserView;
    private View storeView;
    private View priceView;
    private View starRatingView;
    private View imageView;
    private AdChoicesView adChoicesView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public View getHeadlineView() { return headlineView; }
    public void setHeadlineView(View view) { headlineView = view; }
    public View getBodyView() { return bodyView; }
    public void setBodyView(View view) { bodyView = view; }
    public View getCallToActionView() { return callToActionView; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public View getIconView() { return iconView; }
    public void setIconView(View view) { iconView = view; }
    public View getAdvertiserView() { return advertiserView; }
    public void setAdvertiserView(View view) { advertiserView = view; }
    public View getStoreView() { return storeView; }
    public void setStoreView(View view) { storeView = view; }
    public View getPriceView() { return priceView; }
    public void setPriceView(View view) { priceView = view; }
    public View getStarRatingView() { return starRatingView; }
    public void setStarRatingView(View view) { starRatingView = view; }
    public View getImageView() { return imageView; }
    public void setImageView(View view) { imageView = view; }
    public AdChoicesView getAdChoicesView() { return adChoicesView; }
    public void setAdChoicesView(AdChoicesView view) { adChoicesView = view; }
    public MediaView getMediaView() { return mediaView; }
    public void setMediaView(MediaView view) { mediaView = view; }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        View[] assets = {headlineView, bodyView, callToActionView, iconView, advertiserView,
                storeView, priceView, starRatingView, imageView, mediaView};
        for (View asset : assets) {
            if (asset != null) asset.setOnClickListener(v -> click());
        }
        // The impression is queued as soon as the view is on a window, visible or not, while the
        // real SDK waits until the ad view is actually visible on screen.
        if (ad != null && isAttachedToWindow()) StandIn.post(ad::reportImpression);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NativeAd ad = nativeAd;
        if (ad != null) StandIn.post(ad::reportImpression);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (nativeAd == null) return handled;
        click();
        return true;
    }

    private void click() {
        NativeAd ad = nativeAd;
        if (ad != null) ad.reportClick();
    }
}
