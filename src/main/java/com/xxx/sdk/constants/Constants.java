/*
 * Shared constants: backend endpoint paths, a storage key, pay plugin names and paths, and
 * pay-source codes. getURL turns a path into a full address by prefixing the base URL that
 * SdkManager's SdkConfig read from the properties file, so it only works after that config exists.
 */
package com.xxx.sdk.constants;

import com.xxx.sdk.service.SdkManager;

/**
 * 相关常数
 * 
 * 
 */
public class Constants {

    // 相关tag
    public static final String TAG = "XSDK";

    // 调用接口url常数
    public static final String FUC_INIT = "/api/user/init";

    // 上报信息
    public static final String FUC_SUBMIT = "/api/user/submit";

    // 登陆
    public static final String FUC_LOGIN = "/api/user/login";

    // token登陆
    public static final String FUC_LOGIN_TOKEN = "/api/user/tokenLogin";

    // 注册
    public static final String FUC_REGISTER = "/api/user/register";

    // 一键注册
    public static final String FUC_REGISTERONEKEY = "/api/user/registeronekey";

    // 校验
    public static final String FUN_VERIFY= "/api/user/check";

    // 忘记密码
    public static final String FUN_FORGET_PWD = "/api/user/forget";

    // 绑定手机
    public static final String FUN_BINDPHONE = "/api/user/bind";

    /**
     * Endpoint path. startPayActivity sends its full URL to the pay screen as orderUrl.
     */
    public static final String FUC_GET_ORDER = "/api/order/create";

    /**
     * Unlike the other endpoint paths here, this one has no /api prefix.
     */
    public static final String FUC_CHECK_ORDER = "/order/wxh5/check";

    public static final String FUC_REALNAME_AUTH = "/api/user/real";

    public static final String FUC_SEND_CODE = "/api/user/sendCode";

    public static final String FUC_USER_CENTER = "/static/m_usercenter.html";

    // 礼包中心
    public static final String FUC_GIFT_CENTER = "/static/m_gift.html";

    // 用户信息保存的key
    public static final String SKEY_USER = "plocal_users";

    // 支付插件相关配置项
    public static final String PAY_PLUGIN_PNAME = "com.xxx.sdk";
    /**
     * File name of the plugin apk. It is placed under PAY_PLUGIN_INSTALL_PATH, which is appended
     * to the storage root.
     */
    public static final String PAY_PLUGIN_APKNAME = "XSDKPayPlugin.apk";
    public static final String PAY_PLUGIN_INSTALL_PATH = "/paytend_wx/pay_apk";
    /**
     * startPayActivity launches this class for any pay source other than PAY_SOURCE_WEB.
     */
    public static final String PAY_PLUGIN_ACTIVITY = "com.xxx.sdk.pay.activities.SimplePayActivity";
    /**
     * startPayActivity launches this class when the pay source is PAY_SOURCE_WEB.
     */
    public static final String PAY_PLUGIN_WEBACTIVITY = "com.xxx.sdk.pay.activities.PayForWebActivity";

    /***************************************
     * 支付发起的来源， 1： 从App内部发起， 2:从网页内发起
     */
    public static final int PAY_SOURCE_APP = 1;
    /**
     * With this source, PayPlugin.pay skips the real-name screen and pays at once.
     */
    public static final int PAY_SOURCE_WEB = 2;

    /**
     * Plain concatenation with no separator added: base "B" plus FUC_LOGIN gives
     * "B/api/user/login", and a base ending in "/" gives a double slash.
     */
    public static String getURL(String fuc) {
        return SdkManager.getInstance().getSdkConfig().getBaseUrl() + fuc;
    }

}
