/*
 * Opens each download URL from a WebView as an ACTION_VIEW intent, leaving the download to
 * whatever app handles the link.
 */
package com.xxx.sdk.core.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** 页面里的下载交给系统（浏览器）处理 */
public class SimpleWVDownloadListener implements DownloadListener {
    private final Activity activity;

    public SimpleWVDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // Only the URL is used; if no app can view it, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
