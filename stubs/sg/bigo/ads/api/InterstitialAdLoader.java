// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package sg.bigo.ads.api;

public final class InterstitialAdLoader extends AdLoader<InterstitialAdRequest> {
    @Override
    Ad create() {
        return new InterstitialAd();
    }

    public static final class Builder extends AdLoader.Builder<InterstitialAdLoader> {
        public Builder() {
            super(new InterstitialAdLoader());
        }
    }
}
