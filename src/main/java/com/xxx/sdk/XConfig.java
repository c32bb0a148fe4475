/*
 * Holds the app ID, app key and screen orientation passed to SDK initialization. Every field is
 * set only by the constructor, and the getters and checks below only read them.
 */
package com.xxx.sdk;

import android.text.TextUtils;

/***
 * 平台SDK初始化配置，包含游戏ID、Key
 */
public class XConfig {
    public static final int ORIENTATION_PORTRAIT = 0; //竖屏
    public static final int ORIENTATION_LANDSCAPE = 1;//横屏
    private String appId;
    private String appKey;
    private int orientation = ORIENTATION_PORTRAIT;//屏幕方向，默认竖屏

    public XConfig(String appId, String appKey, int orientation) {
        this.appId = appId;
        this.appKey = appKey;
        this.orientation = orientation;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * True when either the ID or the key is null or empty. Orientation is never checked here.
     */
    public boolean initFail() {
        return TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey);
    }

    /**
     * Only the value 1 counts as landscape, so any other number, such as 2, is treated as
     * portrait.
     */
    public boolean isLandscape() {
        return this.orientation == ORIENTATION_LANDSCAPE;
    }
}
