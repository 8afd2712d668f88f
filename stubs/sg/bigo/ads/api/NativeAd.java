// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package sg.bigo.ads.api;

import android.view.ViewGroup;

/** Registering a view reports the impression; a click on the view reports a click. */
public final class NativeAd extends Ad {
    NativeAd() {
    }

    /**
     * Fixed text here; the real SDK returns the loaded ad's.
     */
    public String getTitle() {
        return "Stand-in title";
    }

    public String getDescription() {
        return "Stand-in description";
    }

    public String getCallToAction() {
        return "Install";
    }

    public void registerViewForInteraction(ViewGroup view) {
        view.setOnClickListener(v -> click());
        impression();
    }
}
