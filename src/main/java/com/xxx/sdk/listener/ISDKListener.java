/*
 * Initialization result callback: success, or failure with an integer code.
 */
package com.xxx.sdk.listener;

/**
 * 
 * 说明:sdk初始化回调接口
 */
public interface ISDKListener {
	public void onSuccess();

	public void onFailed(int code);
}
