// Stand-in for the ad network's SDK, written for this project.
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

public class MaxNativeAd {
    private final String title, body, advertiser, callToAction;

    public MaxNativeAd(String title, String body, String advertiser, String callToAction) {
        this.title = title;
        this.body = body;
        this.advertiser = advertiser;
        this.callToAction = callToAction;
    }

    public String getTitle() { return title; }
    public String getBody() { return body; }
    public String getAdvertiser() { return advertiser; }
    public String getCallToAction() { return callToAction; }
    /**
     * Star rating, aspect ratio, media and options views, icon and main image are fixed at null or
     * zero here. The SDK returns the loaded ad's assets.
     */
    public Double getStarRating() { return null; }
    public float getMediaContentAspectRatio() { return 0f; }
    public View getMediaView() { return null; }
    public View getOptionsView() { return null; }
    public MaxNativeAdImage getIcon() { return null; }
    public MaxNativeAdImage getMainImage() { return null; }
    /**
     * The ad never expires in this stub.
     */
    public boolean isExpired() { return false; }

    public interface MaxNativeAdImage {
        Drawable getDrawable();

        Uri getUri();
    }
}
