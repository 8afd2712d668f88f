// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package sg.bigo.ads.api;

public final class SplashAdRequest extends AdRequest {
    public static final class Builder extends AdRequest.Builder<Builder, SplashAdRequest> {
        public Builder() {
            super(new SplashAdRequest());
        }

        public Builder withAppLogo(int logo) {
            return this;
        }

        public Builder withAppName(String name) {
            return this;
        }
    }
}
