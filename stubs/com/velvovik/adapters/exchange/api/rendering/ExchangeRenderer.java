// Stand-in for the own-exchange rendering SDK (an outside ad SDK, not rebuilt), written for this project.
package com.velvovik.adapters.exchange.api.rendering;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shared part of the stand-in: main-thread events and the markup shown in a WebView. */
final class ExchangeRenderer {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    interface ClickListener {
        void onClick();
    }

    private ExchangeRenderer() {
    }

    static void post(Runnable task) {
        MAIN.post(task);
    }

    /**
     * A WebView showing the markup. Following a link in it is a click: it is reported and the link
     * opens outside the app.
     */
    static WebView render(Context context, String markup, boolean xml, ClickListener clickListener) {
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                clickListener.onClick();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            }
        });
        webView.loadDataWithBaseURL(null, markup, xml ? "text/xml" : "text/html", "UTF-8", null);
        return webView;
    }
}
