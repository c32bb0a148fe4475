/*
 * Hosts the user-center web page in a WebView and lets its script drive native SDK actions. The
 * URL and title come from the intent extras; page loads toggle the SdkManager progress indicator,
 * and alerts appear as tips. Through the "platform" bridge, the page can start a coin purchase,
 * log out, request an SMS code, copy text, or ask for the current user's data. A purchase checks
 * for a logged-in user, registers a pay listener on SdkManager, builds a PayOrder and hands it to
 * PayPlugin. A user-data request is answered by calling the page's reqUserData function with the
 * game ID, user ID and token.
 */
package com.xxx.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import com.xxx.sdk.XPlatform;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.web.IJsAlertListener;
import com.xxx.sdk.core.web.IWebPageListener;
import com.xxx.sdk.core.web.SimpleWCClient;
import com.xxx.sdk.core.web.SimpleWVClient;
import com.xxx.sdk.core.web.SimpleWVDownloadListener;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.pay.PayPlugin;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;

/***
 * 用于平台内部用户中心入口，对Webview进行一些处理
 */
public class UserCenterActivity extends Activity {
    /**
     * Set in initWebView and later used by the back button and by reqUserData to push data into
     * the page.
     */
    private WebView webview;
    private String title, url;//标题、加载的url

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before views are looked up by name. A missing extra leaves title
        // or url null.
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
        webview = ResourceUtils.getView(this, "R.id.x_u_webaccount");
        WebSettings webSettings = webview.getSettings();
        // JavaScript is needed for the bridge; with the cache and DOM storage off, each visit
        // reloads the page fully.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webSettings.setDomStorageEnabled(false);//不使用dom缓存
        // Page script calls these as window.platform.<method>(...). Only methods annotated with
        // @JavascriptInterface are reachable.
        webview.addJavascriptInterface(new JsCallInterface(), "platform");

        webview.setWebViewClient(new SimpleWVClient(new IWebPageListener() {
            @Override
            public void onPageStarted() {
                SdkManager.getInstance().showProgress(UserCenterActivity.this, false);
            }

            @Override
            public void onPageFinished() {
                SdkManager.getInstance().hideProgress();
            }
        }));
        // Alerts become tips and are confirmed immediately, so alert() never blocks the page.
        webview.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {
            @Override
            public void onJsAlert(String message, JsResult result) {
                ResourceUtils.showTipStr(UserCenterActivity.this, message);
                result.confirm();
            }
        }));
        webview.setDownloadListener(new SimpleWVDownloadListener(this));//设置下载监听

        webview.loadUrl(url);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a progress indicator left open by an unfinished page load.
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
                // Steps back through web history first, and closes the activity only when there is
                // nothing left to go back to.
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

        /**
         * params has the form "type,productID,price,coins". For example, "1,p60,6.00,60" gives
         * payType 1, productID "p60", price 6.0 and 60 coins. The method is called on a bridge
         * thread, so the work is posted to the UI thread.
         */
        @JavascriptInterface
        public void payForCoin(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            Log.d("XSDK", "now to pay for coin.params:" + params);
            try {
                int payType = 0;
                String productID = "";
                float price = 0f;
                int coinNum = 0;
                // Fewer than four fields, or a non-numeric field, throws inside this try and is
                // only printed, so no payment starts. Any fields after the fourth are ignored.
                String[] ps = params.split(",");

                payType = Integer.valueOf(ps[0]);
                productID = ps[1];
                price = Float.valueOf(ps[2]);
                coinNum = Integer.valueOf(ps[3]);

                pay(payType, productID, price, coinNum);

            } catch (Exception e) {
                e.printStackTrace();
            }
                }
            });
        }

        @JavascriptInterface
        public void logout() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            try {
                // Logs out through SdkManager and then closes the page, on the UI thread.
                SdkManager.getInstance().logout();
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
                }
            });
        }

        /***
         * request sms code
         *
         * @param phoneNum
         */
        @JavascriptInterface
        public void sendSMS(String phoneNum) {
            // Unlike the other bridge methods, this runs directly on the bridge thread and is not
            // posted.
            try {
                Log.d("XSDK", "req sms code from web center. phoneNum:" + phoneNum);
                SdkManager.getInstance().reqSmsCode(phoneNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void copyToClipboard(final String content) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            Log.d("XSDK", "copyToClipboard:" + content);
            GUtils.copyToClipboard(UserCenterActivity.this, content);
            Toast.makeText(UserCenterActivity.this, ResourceUtils.getString(UserCenterActivity.this, "R.string.x_copy_success"), Toast.LENGTH_LONG).show();
                }
            });
        }

        @JavascriptInterface
        public void reqUserData() {
            // Posted because WebView.loadUrl inside reqUserData must run on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserCenterActivity.this.reqUserData();
                }
            });
        }

    }

    private void pay(int payType, String productID, float price, int coinNum) {
        // With no logged-in user, a tip is shown and the method returns before any progress
        // indicator or listener is set.
        final SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        if (user == null) {
            ResourceUtils.showTip(this, "R.string.x_pay_login_tip");
            return;
        }
        SdkManager.getInstance().showProgress(this, true);
        // Replaces whatever pay listener SdkManager held before. Both outcomes post their tip to
        // the UI thread, whatever thread the callback arrives on.
        SdkManager.getInstance().setPayListener(new ISDKPayListener() {
            @Override
            public void onSuccess(String content) {
                UserCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_pay_suc");
                    }
                });
            }

            @Override
            public void onFailed(int code) {
                Log.d("XSDK", "pay failed. code:" + code);
                UserCenterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_pay_fail");
                    }
                });
            }
        });
        PayOrder order = new PayOrder();
        // The price becomes an integer times 100, rounded: 6.00 gives 600, and 0.99 gives 99
        // because rounding absorbs float error.
        order.setPrice(Math.round(price * 100));
        order.setProductID(productID);
        // coinNum is inserted into the name and description format strings.
        String productName = String.format(ResourceUtils.getString(this, "R.string.x_xcoin_product_name"), coinNum);
        String productDesc = String.format(ResourceUtils.getString(this, "R.string.x_xcoin_product_desc"), coinNum);

        order.setProductName(productName);
        order.setProductDesc(productDesc);
        // The coin count travels as decimal text in the extra field, for example "60".
        order.setExtra(coinNum + "");
        order.setPayNotifyUrl("none");
        // payType is used as an index into PayPlatformType.values(), so 1 selects the second
        // declared constant. A value outside the range throws, and that throw is caught by the try
        // in payForCoin.
        PayPlugin.getInstance().pay(this, order, Constants.PAY_SOURCE_WEB, PayPlatformType.values()[payType]);

    }

    /**
     * Builds a call to the page's own reqUserData JavaScript function, passing the configured game
     * ID, the user ID and the token. If no user is logged in, it only logs and the page gets no
     * reply.
     */
    public void reqUserData() {
        final String gameId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        if (user == null) {
            Log.d("XSDK", "curr user is not logined. user is null");
            return;
        }
        String uid = user.getId();
        String token = user.getToken();
        webview.loadUrl(GUtils.generateJsMethodUrl("reqUserData", new String[]{gameId, uid, token}));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results so that GlobalRequestFactory can finish any request that
        // began from this page.
        XPlatform.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
