/*
 * Turns a PAY_RESULT_NOTIFY broadcast from a payment module into SDK callbacks. Code 0 stores the
 * remaining coin count in DataManager and reports success, and any other code is passed to the
 * failure callback.
 */
package com.xxx.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xxx.sdk.constants.StateCode.PayStateCode;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;

/**
 * 处理扩展模块完成交易后本地调起聚合 SDK 主工程的回调
 */
public class PayResultReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Log.d("XSDK", "receive pay plugin result");
		if ("android.intent.action.PAY_RESULT_NOTIFY".equalsIgnoreCase(intent.getAction())) {
			// A missing code extra defaults to PAY_FAILED, and a missing coin count defaults to 0.
			int code = intent.getIntExtra("code", PayStateCode.PAY_FAILED);
			int leftCoin = intent.getIntExtra("leftCoin", 0);

			Log.d("XSDK", "receive pay plugin result code:" + code
					+ ";coin:" + leftCoin);

			if (code == 0) {
				// 支付成功，更新支付数据
				DataManager.getInstance().setCoinNum(leftCoin);
				// 发起支付成功回调
				SdkManager.getInstance().paySucCallback("pay success");
			} else {
				// 支付失败
				SdkManager.getInstance().payFailCallback(code);
			}
		}
	}
}
