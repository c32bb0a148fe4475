/*
 * Serves as the one entry point a game calls for init, login, pay, logout and exit, and keeps the
 * session state on a lazily created singleton. init loads the raw params into an SdkConfig, checks
 * the network and asks for the phone-state permission. It goes on to doInit whether or not the
 * permission is granted; doInit hands off to LoginManager and then sets up SMSSDK, reporting to
 * the stored init listener on the UI thread. login and pay share an operating flag with a
 * one-second window, and the login and pay result callbacks clear that flag and pass results to
 * the stored listeners. login and the float view read the Activity and config that init stores, so
 * init must run first.
 */
package com.xxx.sdk.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.xxx.sdk.XConfig;
import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.constants.ServerStateCode;
import com.xxx.sdk.constants.StateCode.InitStateCode;
import com.xxx.sdk.constants.StateCode.LoginStateCode;
import com.xxx.sdk.constants.StateCode.PayStateCode;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.http.IHttpClientListener;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.ApkHelper;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SdkConfig;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.pay.PayPlugin;
import com.xxx.sdk.utils.GlobalRequestFactory;
import com.xxx.sdk.utils.GlobalTimer;
import com.xxx.sdk.widgets.AutoLoginDialog;
import com.xxx.sdk.widgets.ExitDialog;
import com.xxx.sdk.widgets.SimpleProgressDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class SdkManager {

    private static SdkManager instance;

    /**
     * isCan_touch also returns false while HttpClient reports it is waiting, so this flag alone
     * does not allow touches.
     */
    private boolean can_touch = true;//是否可点击

    /**
     * Used only when the loaded config does not force real-name auth; setRealnameAuth ignores
     * changes when it does.
     */
    private boolean realnameAuth = true;//是否强制实人认证（游戏自定义强制进行）

    private SdkConfig sdkConfig;

    private ISDKListener            initListener;
    private ISDKLoginListener       loginListener;
    private ISDKPayListener         payListener;
    private ILogoutListener         logoutListener;
    /**
     * Set by init and used by login, the login callbacks, showFloatView and the SMS handlers for
     * intents, toasts and runOnUiThread posts.
     */
    private Activity                context;

    private SimpleProgressDialog progressDialog;

    /**
     * Cleared by a login failure, logout or switchAccount and set again by a login success; login
     * shows AutoLoginDialog only while it is true.
     */
    private boolean                        autoLogin = true;
    /**
     * 0 means not set, which makes getSubChannelID fall back to the APK value and then to the
     * meta-data value.
     */
    private int subChannelID = 0;//子渠道ID

    /**
     * Shared guard for login and pay. A second call is dropped only while this is true and no more
     * than 1000 ms have passed: login at t=0, again at t=800 is ignored, again at t=1200 goes
     * through even if the first has not finished. All four result callbacks clear it.
     */
    private volatile boolean operating = false;
    private long lastOperatingTime = 0l;
    
    private String sdkVersion;

    private Application application;


    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * field below is shared by all callers.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /**
     * Each failure is printed rather than rethrown, so destroy never throws to the caller.
     */
    public void destroy(){

        try {
            hideFloatView();
            SMSSDK.unregisterAllEventHandler();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Builds the exit dialog with the X_AlertDialog_Exit style and hands it the game's exit
     * listener.
     */
    public void exit(Activity context, ISDKExitListener listener) {

        ExitDialog exitDialog = new ExitDialog(context,
                ResourceUtils.getResourceID(context, "R.style.X_AlertDialog_Exit"));
        exitDialog.setExitListener(listener);

    }
    
    public Application getApplication() {
        return application;
    }

    /**
     * Returns the same Activity as getActivity, which is null until init runs.
     */
    public Context getContext(){
        return context;
    }

    public Activity getActivity(){
        return context;
    }

    public void setSubChannelID(int id){
        this.subChannelID = id;
    }

    /**
     * Lookup order: an explicit value above 0, then the id read from the APK, then the
     * XSDK_CHANNEL_ID meta-data, else 0. A non-numeric string throws NumberFormatException, which
     * is printed before moving on. Example: nothing set, APK gives "abc", meta-data gives "12", so
     * the result is 12.
     */
    public int getSubChannelID(Context context) {
        if(subChannelID>0) return subChannelID;
        String subStr = ApkHelper.readSubChannelId(context);
        if(!TextUtils.isEmpty(subStr)){
            try {
                return Integer.valueOf(subStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        subStr = GUtils.getMetaData(context, "XSDK_CHANNEL_ID");
        if(!TextUtils.isEmpty(subStr)){
            try {
                return Integer.valueOf(subStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Uses the same fallback order as getSubChannelID: the cached field, the APK value, then
     * SDK_VERSION meta-data. It returns an empty string when none is found.
     */
    public String getSDKVersion(Context context) {
        if(!TextUtils.isEmpty(sdkVersion)){
            return sdkVersion;
        }

        String subStr = ApkHelper.readSdkVersion(context);
        if(!TextUtils.isEmpty(subStr)){
            return subStr;
        }

        subStr = GUtils.getMetaData(context, "SDK_VERSION");
        if(!TextUtils.isEmpty(subStr)){
            return subStr;
        }

        return "";
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    /**
     * On a failed properties load onFailed(2) is called and init ends there.
     */
    public void init(final Activity context, XConfig config, final ISDKListener listener, ILogoutListener logout) {
        // When this fails, init returns before any field is set, so sdkConfig, the listeners and
        // context keep their earlier values.
        Properties properties = null;
        try {
            properties = ResourceUtils.getProperties(context, "R.raw.x_params");
        } catch (Exception e) {
        	Log.e("XSDK", "init:", e);
            listener.onFailed(InitStateCode.NOTFOUND_IO_EXP);
            return;
        }
        sdkConfig = new SdkConfig(config, properties);

        // The listeners and context are stored before the network check, so login and the other
        // methods still have an Activity after a no-network failure.
        initListener = listener;
        logoutListener = logout;
        this.context = context;

        try {
            // Without a network, the only result is NO_NETWORK and the permission request never
            // starts.
            if (!GUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_no_network"), Toast.LENGTH_SHORT).show();
                listener.onFailed(InitStateCode.NO_NETWORK);
                return;
            }

            // Both permission outcomes call doInit, so init goes on without READ_PHONE_STATE and a
            // denial only shows a tip.
            GlobalRequestFactory.getInstance().requestPermission(context,
                    GlobalRequestFactory.REQUEST_CODE_READ_PHONE, new GlobalRequestFactory.IRequestResultListener() {
                        @Override
                        public void onSuccess(int requestCode) {
                            Log.d("XSDK", "read phone permission request success");
                            doInit();
                        }

                        @Override
                        public void onFailed() {
                            Log.d("XSDK", "read phone request failed");
                            Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_pm_store_tip"),
                                    Toast.LENGTH_SHORT).show();
                            doInit();
                        }

                    }, "android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
            // An exception thrown while checking the network or starting the permission request is
            // reported as INIT_EXCEPTION.
            Log.e("XSDK", "init", e);
            listener.onFailed(InitStateCode.INIT_EXCEPTION);
        }
    }

    /**
     * Both LoginManager results are posted to the UI thread before reaching initListener. On
     * success SMSSDK is set up first, so a failure there is reported as INIT_FAILED even though
     * LoginManager succeeded.
     */
    private void doInit(){
        LoginManager.getInstance().init(context, new ISDKListener() {
            @Override
            public void onSuccess() {
                SdkManager.this.context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            initSMSSDK(SdkManager.this.context);
                            Log.d("XSDK", "init sms suc");
                            if (initListener != null)
                                initListener.onSuccess();
                        } catch (Exception e) {
                            if (initListener != null)
                                initListener.onFailed(InitStateCode.INIT_FAILED);

                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int error) {
                SdkManager.this.context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The LoginManager error code is passed to the game unchanged.
                        if (initListener != null)
                            initListener.onFailed(error);
                    }
                });
            }
        });
    }

    public void setOperating(boolean operating) {
        this.operating = operating;
    }
    
    public boolean isCan_touch() {
        return can_touch && !HttpClient.getInstance().isWaiting();
    }

    /**
     * sdkConfig is null until init loads the params, so this needs a successful init first.
     */
    public boolean isLandscape(){
        return sdkConfig.getGameCfg().isLandscape();
    }

    public boolean isRealnameAuth() {
        // The config's forced flag wins. Otherwise the game's value is used, true by default: with
        // config false and setRealnameAuth(false), the result is false.
        return sdkConfig.isRealNameAuth()?true:realnameAuth;
    }

    /**
     * DataManager's current user is set by loginSucCallBack and cleared by logout and
     * switchAccount.
     */
    public boolean isUserLogined() {

        return DataManager.getInstance().getCurrLoginedUser() != null;
        
    }

    public void submitGameData(Activity context, GameUserData data, ISDKListener listener ){

        LoginManager.getInstance().submitGameData(context, data, listener);
        
    }
    
    public void login(ISDKLoginListener listener){

        // Returns with no callback and before the new listener is stored.
        if (!GUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_no_network"), Toast.LENGTH_SHORT).show();
            return;
        }

        // Stored before the init check and the duplicate guard, so a later loginSucCallBack or
        // loginFailCallBack reaches this listener even when this call is dropped.
        this.loginListener = listener;

        if (sdkConfig.initFail()) {
            Log.e("XSDK", "sdk init fail");
            Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_no_init"), Toast.LENGTH_SHORT)
                    .show();
            // pay starts login with the stored login listener, which is null before any login call
            if (listener != null)
                listener.onFailed(LoginStateCode.SDK_INIT_FAIL, "初始化失败");
            return;
        }

        // ignore repeated calls within one second
        if(operating && System.currentTimeMillis() - lastOperatingTime <= 1000L){
            Log.w("XSDK", "login is operating. please don't do it again.");
            return;
        }

        // Marks the flow as busy; only loginSucCallBack, loginFailCallBack or a pay callback
        // clears the flag.
        operating = true;
        lastOperatingTime = System.currentTimeMillis();

        // The quick-login dialog needs all three: auto login still enabled, a stored previous
        // user, and no current user. In every other case, including an already logged-in user, the
        // full LoginActivity opens. Change account in the dialog also opens LoginActivity.
        SimpleUser lastUser = DataManager.getInstance().getLastLoginedUser(context);
        if (autoLogin && lastUser != null && !isUserLogined()) {
            final AutoLoginDialog autologinDialog = new AutoLoginDialog();
            autologinDialog.setUser(lastUser);
            autologinDialog.setChangeAccountListener(new AutoLoginDialog.ChangeAccountListener() {
                @Override
                public void onChangeAccount() {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            });
            autologinDialog.show(context.getFragmentManager(), "AutoLoginDialog");
        } else {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
        
    }

    /**
     * Turning autoLogin off makes the next login skip the quick-login dialog. The listener is
     * called on the UI thread because this callback may come from any thread.
     */
    public void loginFailCallBack(final int code, final String msg){
        operating = false;
        autoLogin = false;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loginListener != null) {
                    loginListener.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * The current user is set before the UI post because showFloatView returns early while
     * DataManager has no current user. The stored user list gets the same credentials, which lets
     * the next login offer quick login.
     */
    public void loginSucCallBack(final String id, String typeName, String name, String password, final String accessToken, final String time){
        operating = false;
        autoLogin = true;
        DataManager.getInstance().setCurrLoginedUser(id, typeName, name,
                password, accessToken);
        DataManager.getInstance().addLoginedUser(
                context,id, typeName, name, password, accessToken, true);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loginListener != null){
                    loginListener.onSuccess(id, accessToken, time);
                }
                showFloatView();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {


    }

    /**
     * The logout listener given to init is told after the session is cleared, so isUserLogined
     * already returns false when it runs.
     */
    public void logout() {
        autoLogin = false;
        DataManager.getInstance().setCurrLoginedUser(null);
        hideFloatView();
        if (logoutListener != null) {
            logoutListener.onLogout();
        }
    }

    /**
     * Log is initialized here from the Application, before init needs any Activity.
     */
    public void onApplicationCreate(Application application) {
        this.application = application;
        Log.init(application);
    }

    /**
     * Tears down the Log, HttpClient and GlobalTimer singletons.
     */
    public void onApplicationTerminate(){
        Log.destroy();
        HttpClient.getInstance().destroy();
        GlobalTimer.getInstance().destroy();
        
    }
    
    public void pay(Activity context, PayOrder data, ISDKPayListener listener){

        // A null listener ends the call with only a log line, because results could not be
        // delivered.
        if(listener == null){
            Log.e("XSDK", "ISDKPayListener can not be null");
            return;
        }
        if (!GUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_no_network"), Toast.LENGTH_SHORT).show();
            return;
        }

        // With no current user, pay shows a tip and starts login with the stored login listener;
        // this order is dropped, and the game must call pay again after logging in.
        if (DataManager.getInstance().getCurrLoginedUser() == null) {
            ResourceUtils.showTip(context, "R.string.x_pay_login_tip");
            login(loginListener);
            return;
        }

        // Each missing product field fails the order right away with PAY_FAILED, before the
        // duplicate guard is checked.
        if(TextUtils.isEmpty(data.getProductID())){
            Log.e("XSDK", "productID can not be empty. please fix it");
            if(listener != null) listener.onFailed(PayStateCode.PAY_FAILED);
            return;
        }

        if(TextUtils.isEmpty(data.getProductName())){
            Log.e("XSDK", "productName can not be empty. please fix it");
            if(listener != null) listener.onFailed(PayStateCode.PAY_FAILED);
            return;
        }

        if(TextUtils.isEmpty(data.getProductDesc())){
            Log.e("XSDK", "productDesc can not be empty. please fix it");
            if(listener != null) listener.onFailed(PayStateCode.PAY_FAILED);
            return;
        }

        // Login uses the same guard, so a pay within one second of a login that is still running
        // is ignored, and so is a login right after a pay.
        if(operating && System.currentTimeMillis() - lastOperatingTime <= 1000L){
            Log.w("XSDK", "login is operating. please don't do it again.");
            return;
        }

        // The listener is stored before the plugin is called so that payFailCallback or
        // paySucCallback can find it.
        lastOperatingTime = System.currentTimeMillis();
        operating = true;
        this.payListener = listener;
        // Every order goes to PayPlugin with the app source and the Alipay platform type.
        PayPlugin.getInstance().pay(context, data, Constants.PAY_SOURCE_APP, PayPlatformType.ALIPAY);
        
    }

    /**
     * Clears the guard, dismisses the progress dialog and notifies the listener once. The listener
     * is then dropped, so a repeated callback for the same order reaches no one. The listener runs
     * on the caller's thread.
     */
    public void payFailCallback(int code) {
        operating = false;
        getInstance().hideProgress();
        if (payListener != null) {
            payListener.onFailed(code);
        }
        payListener = null;
    }

    /**
     * Same steps as payFailCallback, but for success, passing msg through.
     */
    public void paySucCallback(String msg) {
        operating = false;
        getInstance().hideProgress();
        if (payListener != null) {
            payListener.onSuccess(msg);
        }
        payListener = null;
    }

    /**
     * The md5 sign covers gameAppId and phone with the app key, and it is computed before sign is
     * added to the map, so it does not cover itself.
     */
    public void reqSmsCode(String phoneNum){
            final Map<String, String> params = new HashMap<String, String>();
            params.put("gameAppId", getSdkConfig().getGameCfg().getAppId());
            params.put("phone", phoneNum);
            params.put("sign", GUtils.md5Sign(params, getSdkConfig().getGameCfg().getAppKey()));
            // The POST runs on a worker thread, and each tip is posted back to context's UI
            // thread.
            GUtils.runInThread(new Runnable() {
                @Override
                public void run() {
                    HttpClient.getInstance().post(Constants.getURL(Constants.FUC_SEND_CODE), params,
                                new IHttpClientListener() {

                                    @Override
                                    public void onFail() {

                                        context.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ResourceUtils.showTip(context, "R.string.x_send_smscode_fail");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            Log.d("XSDK", "init result:" + result);

                                            JSONObject resultObj = new JSONObject(result);
                                            // Only a code equal to ServerStateCode.SUCCESS shows
                                            // the success tip. Any other code, a network failure
                                            // or a JSON parse error shows the send-fail tip.
                                            int code = resultObj.getInt("code");
                                            if (code == ServerStateCode.SUCCESS) {

                                                context.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ResourceUtils.showTip(context, "R.string.x_get_smscode_suc");
                                                    }
                                                });
                                            } else {
                                                context.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ResourceUtils.showTip(context, "R.string.x_send_smscode_fail");
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            Log.e("XSDK", "init failed:", e);

                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ResourceUtils.showTip(context, "R.string.x_send_smscode_fail");
                                                }
                                            });
                                        }
                                    }
                                });
                }
            });
    }



    public void setCan_touch(boolean can_touch) {
        this.can_touch = can_touch;
    }

    public void setPayListener(ISDKPayListener listener) {
        this.payListener = listener;
    }


    /**
     * Needs both a stored Activity and a current user; loginSucCallBack calls it again once the
     * user is set.
     */
    @SuppressLint("NewApi")
    public void showFloatView(){

        if (context == null) {
            Log.e("XSDK", "showFloatView failed. context is null");
            return;
        }

        if (DataManager.getInstance().getCurrLoginedUser() == null) {
            Log.w("XSDK", "floatview will be showed after login");
            return;
        }

        Log.d("XSDK", "now to show float view...");

        startFloatViewService(context);

    }

    /**
     * Exceptions from FloatWindowService are printed, so a float view failure does not break the
     * login success callback that called it.
     */
    private void startFloatViewService(Activity context){

        try {
            FloatWindowService.getInstance().showFloatView(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void hideFloatView(){

        FloatWindowService.getInstance().hideFloatView();
        
    }


    /**
     * Only one dialog is tracked: any earlier one is dismissed and replaced. needMask selects the
     * x_dialog_with_mask style.
     */
    public void showProgress(Context context, boolean needMask) {
        if (progressDialog != null) {
            hideProgress();
            progressDialog = null;
        }

        if(needMask){
            progressDialog = new SimpleProgressDialog(context, ResourceUtils.getResourceID(
                    context, "R.style.x_dialog_with_mask"));
        }else{
            progressDialog = new SimpleProgressDialog(context);
        }

        progressDialog.show();
    }

    /**
     * Dismisses only a dialog that is showing and keeps the field. Exceptions from dismiss are
     * printed and not rethrown.
     */
    public void hideProgress() {
        if(progressDialog != null && progressDialog.isShowing()){

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as logout, and the game gets the same onLogout notification.
     */
    public void switchAccount() {
        autoLogin = false;
        DataManager.getInstance().setCurrLoginedUser(null);
        hideFloatView();
        if (logoutListener != null) {
            logoutListener.onLogout();
        }
    }

    /**
     * Key and secret come from the loaded config. Anything this throws reaches doInit, which
     * reports INIT_FAILED.
     */
    private void initSMSSDK(final Context context) throws Exception {
        SMSSDK.initSDK(context, sdkConfig.getSmsKey(), sdkConfig.getSmsSecret());

        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // For result -1, event 3 shows the success tip at once. Event 2 parses data with
                // Boolean.valueOf, which is true only for "true" in any case, and posts the tip
                // only then. Any other result treats data as a Throwable, prints it, and posts the
                // fail tip.
                if (result == -1) {
                    if (event == 3) {

                        ResourceUtils.showTip(context, "R.string.x_get_smscode_suc");

                    } else if (event == 2) {
                        Log.d("XSDK", "receive smscode:	" + data.toString());
                        boolean smart = Boolean.valueOf(data.toString());
                        if (smart) {
                            SdkManager.this.context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ResourceUtils.showTip(context, "R.string.x_get_smscode_suc");
                                }
                            });
                        }
                    }
                } else {
                    ((Throwable) data).printStackTrace();

                    SdkManager.this.context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ResourceUtils.showTip(context, "R.string.x_send_smscode_fail");
                        }
                    });
                }
            }
        };
        // destroy removes this handler with unregisterAllEventHandler.
        SMSSDK.registerEventHandler(eh); // 注册短信回调

    }

    /**
     * Ignored when the config forces real-name auth, so isRealnameAuth keeps returning true.
     */
    public void setRealnameAuth(boolean realnameAuth){
        if(!sdkConfig.isRealNameAuth()){
            Log.d("XSDK", "set real name :"+realnameAuth);
            this.realnameAuth = realnameAuth;
        }
    }

}
