// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package sg.bigo.ads.api;

public final class SplashAdLoader extends AdLoader<SplashAdRequest> {
    @Override
    Ad create() {
        return new SplashAd();
    }

    public static final class Builder extends AdLoader.Builder<SplashAdLoader> {
        public Builder() {
            super(new SplashAdLoader());
        }
    }
}
