// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.vungle.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.vungle.ads.internal.ui.view.MediaView;
import java.util.Collection;

/** A native ad with fixed assets; a click on a registered view reports onAdClicked. */
public final class NativeAd extends BaseAd {
    private Collection<View> clickableViews;

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Fixed text in this stub; the SDK returns the loaded ad's own assets.
     */
    public String getAdTitle() {
        return "Stand-in title";
    }

    public String getAdBodyText() {
        return "Stand-in body";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToActionText() {
        return "Install";
    }

    public Double getAdStarRating() {
        return 4.5;
    }

    public String getAdSponsoredText() {
        return "";
    }

    public String getAppIcon() {
        return "";
    }

    public float getMediaAspectRatio() {
        return 0f;
    }

    /**
     * Ignores adChoices, mediaView and icon here; the SDK fills them with ad content.
     */
    public void registerViewForInteraction(FrameLayout adChoices, MediaView mediaView, ImageView icon,
                                           Collection<View> clickableViews) {
        this.clickableViews = clickableViews;
        for (View view : clickableViews) view.setOnClickListener(v -> performCTA());
    }

    public void performCTA() {
        BaseAdListener l = getAdListener();
        if (l != null) l.onAdClicked(this);
    }

    public void unregisterView() {
        if (clickableViews != null) for (View view : clickableViews) view.setOnClickListener(null);
        clickableViews = null;
    }
}
