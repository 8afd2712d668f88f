// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package sg.bigo.ads.api;

import android.view.View;
import android.widget.FrameLayout;
import sg.bigo.ads.BigoAdSdk;

/** Its view reports the impression once attached to a window; a click on it reports a click. */
public final class BannerAd extends Ad {
    private View adView;

    BannerAd() {
    }

    public View adView() {
        if (adView == null) {
            // Empty view here; the real SDK renders the ad.
            adView = new FrameLayout(BigoAdSdk.getContext()) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    impression();
                }
            };
            adView.setOnClickListener(v -> click());
        }
        return adView;
    }
}
