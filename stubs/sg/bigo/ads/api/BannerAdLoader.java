// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package sg.bigo.ads.api;

public final class BannerAdLoader extends AdLoader<BannerAdRequest> {
    @Override
    Ad create() {
        return new BannerAd();
    }

    public static final class Builder extends AdLoader.Builder<BannerAdLoader> {
        public Builder() {
            super(new BannerAdLoader());
        }
    }
}
