// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.bytedance.sdk.openadsdk.api.banner;

public final class PAGBannerSize {
    public static final PAGBannerSize BANNER_W_320_H_50 = new PAGBannerSize();
    public static final PAGBannerSize BANNER_W_728_H_90 = new PAGBannerSize();
    public static final PAGBannerSize BANNER_W_300_H_250 = new PAGBannerSize();

    private PAGBannerSize() {
    }
}
