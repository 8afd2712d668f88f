// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package sg.bigo.ads.api;

public final class InterstitialAdRequest extends AdRequest {
    public static final class Builder extends AdRequest.Builder<Builder, InterstitialAdRequest> {
        public Builder() {
            super(new InterstitialAdRequest());
        }
    }
}
