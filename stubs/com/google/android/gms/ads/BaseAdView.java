// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;
import com.google.android.gms.ads.internal.StandIn;

/**
 * Banner view. loadAd answers onAdLoaded / onAdFailedToLoad on the main thread; the impression
 * (onAdImpression, then the paid event) follows once the loaded view is attached to a window.
 * A click reports onAdOpened and onAdClicked.
 */
public abstract class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private int generation;
    private boolean loaded;
    private boolean impressed;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * The ad unit id can be set again here. The SDK's view throws IllegalStateException when it is
     * set a second time.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * The size can also be replaced here, while the SDK's view refuses a second size with
     * IllegalStateException.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /** Null until a load has succeeded. */
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * The request is never read. Fill depends only on the ad unit id, whereas the SDK serves
     * according to the request.
     */
    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        final int current = ++generation;
        loaded = false;
        impressed = false;
        StandIn.post(() -> {
            if (destroyed || current != generation) return;
            AdListener listener = adListener;
            if (!StandIn.fills(adUnitId)) {
                if (listener != null) listener.onAdFailedToLoad(StandIn.noFill());
                return;
            }
            responseInfo = StandIn.newResponse();
            loaded = true;
            if (listener != null) listener.onAdLoaded();
            if (isAttachedToWindow()) StandIn.post(this::impression);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) StandIn.post(this::impression);
    }

    private void impression() {
        if (destroyed || !loaded || impressed) return;
        impressed = true;
        AdListener listener = adListener;
        if (listener != null) listener.onAdImpression();
        OnPaidEventListener paid = onPaidEventListener;
        if (paid != null) paid.onPaidEvent(StandIn.paidValue());
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        AdListener listener = adListener;
        if (loaded && !destroyed && listener != null) {
            listener.onAdOpened();
            listener.onAdClicked();
            return true;
        }
        return handled;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        adListener = null;
        onPaidEventListener = null;
        removeAllViews();
    }
}
