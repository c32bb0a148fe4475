/*
 * Receives a page's alert text with the JsResult that must be confirmed or cancelled to unblock
 * the page.
 */
package com.xxx.sdk.core.web;

import android.webkit.JsResult;

public interface IJsAlertListener {

    void onJsAlert(String message, JsResult result);
}
