/*
 * Relays WebView page-load start and finish to an IWebPageListener, calling the base class first.
 */
package com.xxx.sdk.core.web;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 把页面开始、结束加载告诉 IWebPageListener */
public class SimpleWVClient extends WebViewClient {
    private final IWebPageListener listener;

    public SimpleWVClient(IWebPageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The URL and favicon are not passed on; the listener learns only that loading began.
        listener.onPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.onPageFinished();
    }
}
