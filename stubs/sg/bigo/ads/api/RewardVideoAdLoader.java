// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package sg.bigo.ads.api;

public final class RewardVideoAdLoader extends AdLoader<RewardVideoAdRequest> {
    @Override
    Ad create() {
        return new RewardVideoAd();
    }

    public static final class Builder extends AdLoader.Builder<RewardVideoAdLoader> {
        public Builder() {
            super(new RewardVideoAdLoader());
        }
    }
}
