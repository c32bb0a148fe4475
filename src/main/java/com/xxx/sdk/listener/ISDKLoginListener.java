/*
 * Login result callback giving uid, token and nickname, or code and message.
 */
package com.xxx.sdk.listener;

/**
 * 
 * 代码说明:sdk登陆回调
 * 
 */
public interface ISDKLoginListener {
	public void onSuccess(String uid, String token, String nickname);

	public void onFailed(int code, String msg);
}
