// Stand-in for the own-exchange rendering SDK (an outside ad SDK, not rebuilt), written for this project.
package com.velvovik.adapters.exchange.api.rendering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/** Shared part of the stand-in: main-thread events and the markup shown in a WebView. */
final class ExchangeRenderer {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ExchangeRenderer() {
    }

    static void post(Runnable task) {
        MAIN.post(task);
    }

    static WebView render(Context context, String markup) {
        WebView webView = new WebView(context);
        webView.loadDataWithBaseURL(null, markup, "text/html", "UTF-8", null);
        return webView;
    }
}
