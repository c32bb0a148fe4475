/*
 * One-key registration result: credentials, uid, token, phone and type, or failure code.
 */
package com.xxx.sdk.listener;

/**
 *
 * 说明:用户一键注册返回
 */
public interface ISDKRegisterOnekeyListener {
    public void onSuccess(String user, String pwd, String uid, String token, String phone, String type);

    public void onFailed(int code);
}
