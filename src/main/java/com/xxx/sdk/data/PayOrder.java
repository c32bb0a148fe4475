/*
 * Carries one payment order to the payment screen and back as JSON. The game fills the product,
 * price, role, server, extra and notify fields through setters. toJSON writes only those twelve
 * fields. fromJSON parses a string into this same object and also reads uid, token, leftCoin,
 * payType and subChannelID. Of those five, only leftCoin has a setter, so the others get values
 * only through fromJSON.
 */
package com.xxx.sdk.data;

import org.json.JSONObject;

/**
 * 支付订单：游戏填写后由 SDK 以 toJSON() 交给支付界面，支付界面以 fromJSON() 读回；
 * uid、token、leftCoin、payType、subChannelID 由 PayPlugin 加入 JSON
 */
public class PayOrder {
    private String productID;
    private String productName;
    private String productDesc;
    /**
     * A plain int; fromJSON reads it with optInt, so a missing price becomes 0.
     */
    private int price;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String serverID;
    private String serverName;
    private String vip;
    private String extra;
    private String payNotifyUrl;
    private String uid;
    private String token;
    private int leftCoin;
    private int payType;
    private int subChannelID;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public int getLeftCoin() {
        return leftCoin;
    }

    public void setLeftCoin(int leftCoin) {
        this.leftCoin = leftCoin;
    }

    public int getPayType() {
        return payType;
    }

    public int getSubChannelID() {
        return subChannelID;
    }

    /**
     * Builds a new object from the current fields on each call. org.json's put drops the key when
     * the value is null, so an unset string is simply absent and fromJSON reads it back as null.
     * The five session fields are never written here.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("productID", productID);
            json.put("productName", productName);
            json.put("productDesc", productDesc);
            json.put("price", price);
            json.put("roleID", roleID);
            json.put("roleName", roleName);
            json.put("roleLevel", roleLevel);
            json.put("serverID", serverID);
            json.put("serverName", serverName);
            json.put("vip", vip);
            json.put("extra", extra);
            json.put("payNotifyUrl", payNotifyUrl);
        } catch (Exception e) {
            // put throws a checked JSONException; any failure is only printed, and the partly
            // filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Overwrites every field of this instance and returns this, so it can be chained after new
     * PayOrder(). For example, {"price":600,"uid":"u1"} leaves productID null, price 600, uid u1
     * and leftCoin 0. If content is not valid JSON, the stack trace is printed and all fields keep
     * their earlier values.
     */
    public PayOrder fromJSON(String content) {
        try {
            JSONObject json = new JSONObject(content);
            // The null fallback keeps an absent key as null rather than the empty string that
            // plain optString would give.
            productID = json.optString("productID", null);
            productName = json.optString("productName", null);
            productDesc = json.optString("productDesc", null);
            price = json.optInt("price");
            roleID = json.optString("roleID", null);
            roleName = json.optString("roleName", null);
            roleLevel = json.optString("roleLevel", null);
            serverID = json.optString("serverID", null);
            serverName = json.optString("serverName", null);
            vip = json.optString("vip", null);
            extra = json.optString("extra", null);
            payNotifyUrl = json.optString("payNotifyUrl", null);
            uid = json.optString("uid", null);
            token = json.optString("token", null);
            // Missing numbers read as 0, so an absent payType or subChannelID cannot be told apart
            // from an explicit 0.
            leftCoin = json.optInt("leftCoin");
            payType = json.optInt("payType");
            subChannelID = json.optInt("subChannelID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
