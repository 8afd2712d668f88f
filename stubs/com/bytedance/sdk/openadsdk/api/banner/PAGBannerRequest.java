// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.bytedance.sdk.openadsdk.api.banner;

public final class PAGBannerRequest {
    private String adString;

    /**
     * The size is ignored in this stub.
     */
    public PAGBannerRequest(PAGBannerSize size) {
    }

    public String getAdString() {
        return adString;
    }

    public void setAdString(String adString) {
        this.adString = adString;
    }
}
