/*
 * Payment result callback: order id on success, integer code on failure.
 */
package com.xxx.sdk.listener;

/**
 * 
 * 说明:sdk支付回调接口
 */
public interface ISDKPayListener {
	public void onSuccess(String orderId);

	public void onFailed(int code);
}
