// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package sg.bigo.ads.api;

public final class SplashAd extends Ad {
    SplashAd() {
    }

    public void show() {
        present();
    }
}
