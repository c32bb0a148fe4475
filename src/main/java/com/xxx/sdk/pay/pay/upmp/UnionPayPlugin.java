package com.xxx.sdk.pay.pay.upmp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unionpay.UPPayAssistEx;
import com.xxx.sdk.pay.pay.IPayPlugin;
import com.xxx.sdk.pay.service.PayManager;

/**
 * <p>
 * Description: 银联支付，orderInfo 为交易流水号；结果由支付界面的 onActivityResult 交给 handlePayResult
 * </p>
 */
public class UnionPayPlugin implements IPayPlugin {
	private static final String MODE_RELEASE = "00";

	@Override
	public void pay(Activity act, String orderInfo) {
		try {
			UPPayAssistEx.startPay(act, null, null, orderInfo, MODE_RELEASE);
		} catch (Exception e) {
			Log.e("XSDK", "union pay failed", e);
			PayManager.getInstance().payFailCallback(1);
		}
	}

	/** pay_result 为 success、fail 或 cancel */
	public void handlePayResult(Intent data) {
		String result = data == null || data.getExtras() == null ? null : data.getExtras().getString("pay_result");
		Log.d("XSDK", "union pay result:" + result);
		if ("success".equalsIgnoreCase(result)) {
			PayManager.getInstance().paySucCallback("pay success");
		} else if ("fail".equalsIgnoreCase(result)) {
			PayManager.getInstance().payFailCallback(1);
		} else {
			PayManager.getInstance().payFailCallback(2);
		}
	}
}
