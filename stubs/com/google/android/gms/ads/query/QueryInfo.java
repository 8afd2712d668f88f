// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.google.android.gms.ads.query;

import android.content.Context;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.StandIn;
import java.util.concurrent.atomic.AtomicInteger;

/** Bidding signals of one format; generate answers on the main thread. */
public final class QueryInfo {
    private static final AtomicInteger QUERIES = new AtomicInteger();

    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public static void generate(Context context, AdFormat format, AdRequest request,
                                QueryInfoGenerationCallback callback) {
        // Always succeeds with a made-up string; the SDK can fail and call onFailure.
        StandIn.post(() -> callback.onSuccess(
                new QueryInfo("stand-in-signals-" + format.name().toLowerCase() + "-"
                        + QUERIES.incrementAndGet())));
    }
}
