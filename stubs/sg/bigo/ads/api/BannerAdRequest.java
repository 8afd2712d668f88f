// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package sg.bigo.ads.api;

public final class BannerAdRequest extends AdRequest {
    public static final class Builder extends AdRequest.Builder<Builder, BannerAdRequest> {
        public Builder() {
            super(new BannerAdRequest());
        }

        /**
         * Sizes are ignored here; the real SDK uses them.
         */
        public Builder withAdSizes(AdSize... sizes) {
            return this;
        }
    }
}
