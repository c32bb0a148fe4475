/*
 * Told when a WebView page starts and finishes loading, through SimpleWVClient.
 */
package com.xxx.sdk.core.web;

public interface IWebPageListener {

    void onPageStarted();

    void onPageFinished();
}
