// Stand-in for the own-exchange rendering SDK (an outside ad SDK, not rebuilt), written for this project.
package com.velvovik.adapters.exchange.rendering.utils.helpers;

import android.content.Context;

public final class ExchangeViewUtils {
    private ExchangeViewUtils() {
    }

    /** dp to pixels on the context's screen, rounded. */
    public static int toPixels(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
