// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package sg.bigo.ads.api;

public final class NativeAdLoader extends AdLoader<NativeAdRequest> {
    @Override
    Ad create() {
        return new NativeAd();
    }

    public static final class Builder extends AdLoader.Builder<NativeAdLoader> {
        public Builder() {
            super(new NativeAdLoader());
        }
    }
}
