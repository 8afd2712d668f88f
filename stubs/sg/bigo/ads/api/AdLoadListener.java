// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package sg.bigo.ads.api;

public interface AdLoadListener {
    void onAdLoaded(Ad ad);

    void onError(AdError error);
}
