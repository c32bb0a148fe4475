/*
 * Install callback; PayPlugin fires it at most once, then clears it.
 */
package com.xxx.sdk.listener;

/**
 * 
 * 说明:支付插件安装好回调后的执行
 */
public interface IPayPluginInstalledListener {
	public void onInstalled();
}
