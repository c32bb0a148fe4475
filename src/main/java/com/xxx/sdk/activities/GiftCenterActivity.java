/*
 * Shows a gift-center web page inside a WebView, with the page URL and title taken from the
 * launching intent's "url" and "title" extras. onCreate loads the layout, fixes the orientation to
 * portrait, then sets up the WebView and the title bar. Page-load events show and hide the
 * SdkManager progress indicator, and JavaScript alerts appear as tips. Page script can reach one
 * native method, copyToClipboard, through the "platform" bridge object. The back button walks back
 * through web history before it closes the page, while "back to game" closes at once.
 */
package com.xxx.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.web.IJsAlertListener;
import com.xxx.sdk.core.web.IWebPageListener;
import com.xxx.sdk.core.web.SimpleWCClient;
import com.xxx.sdk.core.web.SimpleWVClient;
import com.xxx.sdk.core.web.SimpleWVDownloadListener;
import com.xxx.sdk.service.SdkManager;

/***
 * 礼包中心页面，对Webview进行一些处理
 */
public class GiftCenterActivity extends Activity {
    /**
     * Assigned in initWebView; the back-button handler reads it on each click.
     */
    private WebView webview;
    private String title, url;//标题、加载的url

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up by resource name strings, so the layout has to be set before
        // initWebView and initTitle run. If an extra is missing, title and url stay null.
        setContentView(ResourceUtils.getResourceID(this, "R.layout.x_usercenter_webview"));
        //设置为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");

        Log.d("XSDK", "user center title:" + title + ";url:" + url);

        initWebView();

        initTitle();

    }

    private void initWebView() {
        webview = ResourceUtils.getView(this,"R.id.x_u_webaccount");
        // JavaScript stays on so the bridge works, while both the HTTP cache and DOM storage are
        // off, so each visit fetches the page afresh.
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webSettings.setDomStorageEnabled(false);//不使用dom缓存
        // Page script calls window.platform.copyToClipboard(text). Only the annotated method is
        // exposed.
        webview.addJavascriptInterface(new JsCallInterface(), "platform");

        webview.setWebViewClient(new SimpleWVClient(new IWebPageListener() {
            @Override
            public void onPageStarted() {
                // A progress indicator opens on every page start and is closed on every page
                // finish.
                SdkManager.getInstance().showProgress(GiftCenterActivity.this, false);
            }

            @Override
            public void onPageFinished() {
                SdkManager.getInstance().hideProgress();
            }
        }));
        webview.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {
            @Override
            public void onJsAlert(String message, JsResult result) {
                // The alert text is shown as a tip and confirmed right away, so the page's alert()
                // returns without a native dialog.
                ResourceUtils.showTipStr(GiftCenterActivity.this, message);
                result.confirm();
            }
        }));
        webview.setDownloadListener(new SimpleWVDownloadListener(this));//设置下载监听

        webview.loadUrl(url);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any progress still shown if the activity is destroyed while a page is loading.
        SdkManager.getInstance().hideProgress();
    }

    private void initTitle() {
        RelativeLayout title_layout = ResourceUtils.getView(this, "R.id.x_u_titlebar");
        title_layout.setVisibility(View.VISIBLE);
        TextView title_tv = ResourceUtils.getView(this, "R.id.x_u_title");
        title_tv.setText(title);

        LinearLayout back = ResourceUtils.getView(this, "R.id.x_u_back");
        LinearLayout backGame = ResourceUtils.getView(this, "R.id.x_u_backgame");
        //回退
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press goes back one history entry. Only once the history is empty does the
                // activity close.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finishPage();
                }
            }
        });
        //返回游戏（直接关闭当前Activity）
        backGame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
    }

    private void finishPage() {
        finish();
    }

    /***
     * 当前WebView中JS调用Android代码监听器对象
     */
    public class JsCallInterface {
        @JavascriptInterface
        public void copyToClipboard(final String content) {
            // Bridge methods run on a WebView background thread, so the clipboard and Toast work
            // is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            Log.d("XSDK", "copyToClipboard:" + content);
            GUtils.copyToClipboard(GiftCenterActivity.this, content);
            Toast.makeText(GiftCenterActivity.this, ResourceUtils.getString(GiftCenterActivity.this, "R.string.x_copy_success"), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
