/*
 * Application subclass that forwards process creation and termination to the XPlatform singleton,
 * each after the framework's own handling.
 */
package com.xxx.sdk;

import android.app.Application;

/***
 * know android life cycle
 */
public class XApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        XPlatform.getInstance().onApplicationCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        XPlatform.getInstance().onApplicationTerminate();
    }
}
