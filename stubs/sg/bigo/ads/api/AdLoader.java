// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package sg.bigo.ads.api;

/** Loads one ad per request: a blank slot id answers no fill (1004), any other slot an ad. */
public abstract class AdLoader<Q extends AdRequest> {
    private AdLoadListener listener;

    abstract Ad create();

    public void loadAd(Q request) {
        AdConfig.post(() -> {
            AdLoadListener l = listener;
            if (l == null) return;
            // Non-blank slots always fill here; the real SDK fetches ads remotely.
            if (request.slotId == null || request.slotId.trim().isEmpty()) {
                l.onError(new AdError(1004, "No fill"));
            } else {
                l.onAdLoaded(create());
            }
        });
    }

    public static class Builder<L extends AdLoader<?>> {
        private final L loader;

        Builder(L loader) {
            this.loader = loader;
        }

        public Builder<L> withAdLoadListener(AdLoadListener listener) {
            ((AdLoader<?>) loader).listener = listener;
            return this;
        }

        public Builder<L> withExt(String ext) {
            return this;
        }

        public L build() {
            return loader;
        }
    }
}
