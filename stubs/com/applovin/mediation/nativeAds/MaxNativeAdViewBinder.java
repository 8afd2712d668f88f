// Stand-in for the ad network's SDK, written for this project.
package com.applovin.mediation.nativeAds;

import android.view.View;

public final class MaxNativeAdViewBinder {
    final View mainView;

    private MaxNativeAdViewBinder(View mainView) { this.mainView = mainView; }

    public static final class Builder {
        private final View mainView;

        public Builder(View mainView) { this.mainView = mainView; }
        /**
         * Each id setter here ignores its id. The SDK binds a view for each id.
         */
        public Builder setTitleTextViewId(int id) { return this; }
        public Builder setBodyTextViewId(int id) { return this; }
        public Builder setCallToActionButtonId(int id) { return this; }
        public Builder setAdvertiserTextViewId(int id) { return this; }
        public Builder setIconImageViewId(int id) { return this; }
        public Builder setMediaContentViewGroupId(int id) { return this; }
        public Builder setOptionsContentViewGroupId(int id) { return this; }
        public MaxNativeAdViewBinder build() { return new MaxNativeAdViewBinder(mainView); }
    }
}
