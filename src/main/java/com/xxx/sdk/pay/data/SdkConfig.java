/*
 * Parses the payment screen's settings from a JSON string into this object and exposes them only
 * through getters.
 */
package com.xxx.sdk.pay.data;

import org.json.JSONObject;

/**
 * 支付界面使用的配置：SdkConfig.toPayJSON() 加上 orderUrl 的内容
 */
public class SdkConfig {
    private String appID;
    private String appKey;
    private String orderUrl;
    private String wxAppID;
    private String contractQQ;

    /**
     * Returns this for chaining. Missing keys become empty strings; invalid JSON prints the error
     * and leaves every field as it was, which is null on a new object.
     */
    public SdkConfig fromJSON(String content) {
        try {
            JSONObject json = new JSONObject(content);
            appID = json.optString("appID");
            appKey = json.optString("appKey");
            orderUrl = json.optString("orderUrl");
            wxAppID = json.optString("wxAppID");
            contractQQ = json.optString("contractQQ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public String getWxAppID() {
        return wxAppID;
    }

    public String getContractQQ() {
        return contractQQ;
    }
}
