/*
 * Forwards SDK log calls to android.util.Log; the application stored by init and cleared by
 * destroy is not read when logging, so logging works at any time.
 */
package com.xxx.sdk.core.log;

import android.app.Application;

/**
 * SDK 日志：经 android.util.Log 输出，init 之前与 destroy 之后照常可用
 */
public class Log {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void destroy() {
        application = null;
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable e) {
        android.util.Log.e(tag, String.valueOf(msg), e);
    }

    public static void e(Throwable e) {
        // Uses tag XSDK and the throwable's toString as the message.
        android.util.Log.e("XSDK", String.valueOf(e), e);
    }
}
