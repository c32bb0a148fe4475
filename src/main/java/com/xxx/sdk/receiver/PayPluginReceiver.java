/*
 * Listens for package-added broadcasts. When the added package's data string contains the SDK
 * package prefix, it tells the PayPlugin singleton that the plugin install has completed.
 */
package com.xxx.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xxx.sdk.pay.PayPlugin;

/**
 * 负责处理插件下载后安装成功的回调
 * 
 */
public class PayPluginReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction())) {
			String packageName = intent.getDataString();
			if (packageName.contains("com.xxx.sdk")) {
				PayPlugin.getInstance().payPluginInstalledCallback();
			}
		}
	}
}
