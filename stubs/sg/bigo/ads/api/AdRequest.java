// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package sg.bigo.ads.api;

public class AdRequest {
    String slotId;

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B, Q>, Q extends AdRequest> {
        private final Q request;

        Builder(Q request) {
            this.request = request;
        }

        public B withSlotId(String slotId) {
            request.slotId = slotId;
            return (B) this;
        }

        public B withBid(String bid) {
            return (B) this;
        }

        public Q build() {
            return request;
        }
    }
}
