/*
 * Public entry point that games call: a lazily created singleton whose methods delegate almost
 * entirely to the SdkManager singleton. Permission results are the exception and go to
 * GlobalRequestFactory. The class keeps no state of its own beyond the instance, so the order of
 * calls and any per-session data are handled by the SdkManager code it forwards to. Application
 * lifecycle calls arrive from XApplication, and the activity-bound calls such as init, pay and
 * exit take the caller's Activity for showing views.
 */
package com.xxx.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalRequestFactory;

/***
 * XSDK 对外属性、方法接口
 */
public class XPlatform {
    private static XPlatform instance;

    /**
     * Created on the first call and reused afterwards; there is no locking around the null check.
     */
    public static XPlatform getInstance() {
        if (instance == null)
            instance = new XPlatform();
        return instance;
    }

    /**
     * Both float-window methods only forward to SdkManager.
     */
    public void showFloatWindow(){
        SdkManager.getInstance().showFloatView();
    }

    public void hideFloatWindow(){
        SdkManager.getInstance().hideFloatView();
    }
    /***
     * init sdk
     *
     * @param context
     * @param config
     * @param sdklistener
     * @param logoutListener
     */
    public void init(final Activity context, final XConfig config, final ISDKListener sdklistener, final ILogoutListener logoutListener) {
        // The config, the general listener and the logout listener are all handed to SdkManager
        // together. Nothing here validates them (XConfig.initFail exists for that check).
        SdkManager.getInstance().init(context, config, sdklistener, logoutListener);
    }

    /***
     * login
     *
     * @param listener
     */
    public void login(final ISDKLoginListener listener) {
        SdkManager.getInstance().login(listener);

    }

    /***
     * logout
     */
    public void logout() {
        SdkManager.getInstance().logout();
    }

    public void switchAccount() {
        SdkManager.getInstance().switchAccount();
    }

    /***
     * submit game data
     *
     * @param context
     * @param gameUserData
     * @param listener
     */
    public void submitGameData(final Activity context, final GameUserData gameUserData, final ISDKListener listener) {
        SdkManager.getInstance().submitGameData(context, gameUserData, listener);
    }

    /***
     * pay
     *
     * @param context
     * @param payOrder
     * @param listener
     */
    public void pay(final Activity context, PayOrder payOrder, final ISDKPayListener listener) {
        SdkManager.getInstance().pay(context, payOrder, listener);
    }

    /***
     * exit game
     *
     * @param context to show view
     * @param listener
     */
    public void exit(final Activity context, final ISDKExitListener listener) {
        SdkManager.getInstance().exit(context, listener);
    }

    /**
     * Called from XApplication.onCreate before any activity exists.
     */
    public void onApplicationCreate(Application application) {
        try {
            // The VM policy is replaced only on Android N and later; older versions keep whatever
            // policy is already set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                // A builder with nothing enabled yields a policy with no VM checks, so any
                // VM-level StrictMode detection that was active stops applying to this process.
                StrictMode.setVmPolicy(builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SdkManager.getInstance().onApplicationCreate(application);
    }

    public void onApplicationTerminate() {
        SdkManager.getInstance().onApplicationTerminate();
    }

    public void destroy() {
        SdkManager.getInstance().destroy();
    }

    /**
     * Activities call this from their own onRequestPermissionsResult, as UserCenterActivity does,
     * so that results reach GlobalRequestFactory.
     */
    public void onRequestPermissionsResult(final Activity context, int requestCode,
                                           String[] permissions, int[] grantResults) {

        GlobalRequestFactory.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }
}
