/*
 * Hands every JavaScript alert to an IJsAlertListener.
 */
package com.xxx.sdk.core.web;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** 页面的 alert 交给 IJsAlertListener 显示 */
public class SimpleWCClient extends WebChromeClient {
    private final IJsAlertListener listener;

    public SimpleWCClient(IJsAlertListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        listener.onJsAlert(message, result);
        // Returning true stops WebView from showing its own dialog, so the listener must confirm
        // or cancel result or the page stays waiting.
        return true;
    }
}
