/*
 * Exit-prompt callback with one method for exiting, one for cancelling.
 */
package com.xxx.sdk.listener;

/**
 * 
 * 说明:sdk退出回调接口
 */
public interface ISDKExitListener {
	public void onExit();
	public void onCancel();
}
