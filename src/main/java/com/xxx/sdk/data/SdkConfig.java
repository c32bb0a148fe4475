/*
 * Holds SDK settings from two sources. The constructor reads the base URL and pay plugin version
 * from local properties and keeps the game config. fromServerJson then fills contact, SMS, WeChat,
 * test-mode, exit and real-name settings from the server's init reply. initFail checks both parts,
 * so it reports failure until a server reply with the required keys has been applied. toPayJSON
 * re-keys a subset of these fields for the payment screen.
 */
package com.xxx.sdk.data;

import android.text.TextUtils;
import android.util.Log;

import com.xxx.sdk.XConfig;

import java.util.Properties;

import org.json.JSONObject;

/**
 * 服务器端配置
 * 
 */
public class SdkConfig {

    private String baseUrl;
    private XConfig gameCfg;
    private String findpwdCfg;
    private String qq;
    /**
     * The constructor always replaces this default of 0 with the parsed property.
     */
    private int payPluginVersion = 0;
    private String smsKey;
    private String smsSecret;
    private String weixinAppID;
    private String weixinParterID;
    private String weixinApiKey;
    private boolean alipayTestMode;
    private boolean unionTestMode;
    private String exitImgUrl;
    private String exitUrl;
    /**
     * Stays true unless the server reply sets the flag to false or setRealNameAuth changes it.
     */
    private boolean realNameAuth = true;

    /**
     * PAY_PLUGIN_VERSION must be present and a decimal integer. Otherwise Integer.valueOf throws
     * NumberFormatException and no config is built.
     */
    public SdkConfig(XConfig gameCfg, Properties props) {

        // 基础url
        this.baseUrl = props.getProperty("BASE_URL");
        // 添加游戏配置
        this.gameCfg = gameCfg;
        // 获取支付插件版本
        this.payPluginVersion = Integer.valueOf(props.getProperty("PAY_PLUGIN_VERSION"));

    }

    /**
     * 为SdkConfig 填充从后台返回的相关信息
     * 
     * @param json
     * @return
     */
    public SdkConfig fromServerJson(JSONObject json) {

        // A null reply leaves every server field unset. Because findpwdCfg stays null, initFail
        // keeps returning true.
        if(json == null){

            Log.e("XSDK", "init params is null.");
            return this;
        }

        // optString yields an empty string for missing keys, so these fields are never null after
        // this point.
        String website = json.optString("website");
        String phoneNum = json.optString("phoneNum");
        qq = json.optString("qq");
        // The three contact values are joined with ';', for example "w", "p" and "q" give "w;p;q".
        // If all three are missing the result is ";;", which is not empty and passes initFail.
        findpwdCfg = website + ";" + phoneNum + ";" + qq;
        smsKey = json.optString("smsKey");
        smsSecret = json.optString("smsSecret");
        weixinAppID = json.optString("weixinAppID");
        weixinParterID = json.optString("weixinParterID");
        weixinApiKey = json.optString("weixinApiKey");
        // optBoolean falls back to false when the key is absent or unparsable.
        alipayTestMode = json.optBoolean("alipayTestMode");
        unionTestMode = json.optBoolean("unionTestMode");
        exitImgUrl = json.optString("exitImgUrl");
        exitUrl = json.optString("exitUrl");
        // Real-name checking falls back to true when the server omits the flag.
        realNameAuth = json.optBoolean("realNameAuth" , true);

        return this;
    }

    public String getQQ() {
        return qq;
    }
    public String getBaseUrl() {
        return baseUrl;
    }
    public String getFindpwdCfg() {
        return findpwdCfg;
    }
    public XConfig getGameCfg() {
        return gameCfg;
    }
    public int getPayPluginVersion() {
        return payPluginVersion;
    }
    public String getSmsKey() {
        return smsKey;
    }
    public String getSmsSecret() {
        return smsSecret;
    }
    public String getWeixinApiKey() {
        return weixinApiKey;
    }
    public String getWeixinAppID() {
        return weixinAppID;
    }
    public String getWeixinParterID() {
        return weixinParterID;
    }

    public String getExitImgUrl() {
        return exitImgUrl;
    }
    public String getExitUrl() {
        return exitUrl;
    }

    /**
     * 返回是否初始化失败
     * 
     * @return
     */
    public boolean initFail() {
        // TextUtils.isEmpty is true for both null and "". Any missing base URL, game config,
        // contact string, SMS credential or WeChat app ID makes init count as failed, as does a
        // failed game config.
        return TextUtils.isEmpty(baseUrl) || gameCfg == null || gameCfg.initFail() || TextUtils.isEmpty(findpwdCfg)
                || TextUtils.isEmpty(smsKey) || TextUtils.isEmpty(smsSecret) || TextUtils.isEmpty(weixinAppID);
    }

    public boolean isAlipayTestMode() {
        return alipayTestMode;
    }

    public boolean isUnionTestMode() {
        return unionTestMode;
    }

    /**
     * Field names are renamed for the pay activity, for example alipayTestMode becomes
     * isAliSandbox. Any exception is printed and the partly filled object is still returned.
     */
    public JSONObject toPayJSON() {

        JSONObject json = new JSONObject();
        try {
            // A null gameCfg throws here. The catch then returns an empty object.
            json.put("appID", this.gameCfg.getAppId());
            json.put("appKey", this.gameCfg.getAppKey());
            json.put("isAliSandbox", this.alipayTestMode);
            json.put("isUnionTestMode", this.unionTestMode);
            json.put("wxAppID", this.weixinAppID);
            json.put("wxParterID", this.weixinParterID);
            json.put("wxApiKey", this.weixinApiKey);
            json.put("contractQQ" , qq);
            json.put("realNameAuth" ,realNameAuth);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    public boolean isRealNameAuth() {
        return realNameAuth;
    }

    /**
     * Overrides whatever the server reply set. The value is read by toPayJSON and isRealNameAuth.
     */
    public void setRealNameAuth(boolean realNameAuth) {
        this.realNameAuth = realNameAuth;
    }
}
