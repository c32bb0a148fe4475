/*
 * Receives WeChat open SDK callbacks in an Activity and hands them to the payment plugin
 * registered for the WEIXIN platform. onCreate fetches that plugin from PayManager and has it
 * parse the launching intent with this Activity as the event handler, which leads to onReq or
 * onResp being called here. onNewIntent repeats this for an instance that is reused.
 */
package com.xxx.sdk.pay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.pay.pay.weixin.WXPayPlugin;
import com.xxx.sdk.pay.service.PayManager;

/**
 * 微信支付结果回调代理 Activity。
 * 本类作为个包代理，负责将实际的结果回调抛给具体的插件处理
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Set in onCreate; onNewIntent and onResp both use it, and only onResp checks it for null
	 * first.
	 */
	protected WXPayPlugin mWXPayPlugin = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWXPayPlugin = (WXPayPlugin) PayManager.getInstance()
				.getPayPlugin(PayPlatformType.WEIXIN);
		mWXPayPlugin.handleIntent(getIntent(), WXPayEntryActivity.this);
	}

	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWXPayPlugin.handleIntent(intent, WXPayEntryActivity.this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("XSDK", "weixin send req...");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("XSDK", "weixin pay onResp:" + resp.errCode);
		if (mWXPayPlugin != null) {
			// Only pay-type responses reach the plugin, and any exception it throws is printed so
			// that finish still runs.
			if (resp != null
					&& resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				try {
					mWXPayPlugin.onResp(resp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Finishes on every response, forwarded or not, so this Activity lives only for one
		// callback.
		finish();
	}
}
