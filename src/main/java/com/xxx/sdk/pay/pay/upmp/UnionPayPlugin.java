/*
 * Starts a UnionPay payment for a transaction number. pay itself reports failure only when
 * startPay throws; the later result comes back through handlePayResult.
 */
package com.xxx.sdk.pay.pay.upmp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unionpay.UPPayAssistEx;
import com.xxx.sdk.constants.StateCode.PayStateCode;
import com.xxx.sdk.pay.pay.IPayPlugin;
import com.xxx.sdk.pay.service.PayManager;

/**
 * <p>
 * Description: 银联支付，orderInfo 为交易流水号；结果由支付界面的 onActivityResult 交给 handlePayResult
 * </p>
 */
public class UnionPayPlugin implements IPayPlugin {
	@Override
	public void pay(Activity act, String orderInfo) {
		try {
			UPPayAssistEx.startPay(act, orderInfo);
		} catch (Exception e) {
			Log.e("XSDK", "union pay failed", e);
			PayManager.getInstance().payFailCallback(PayStateCode.PAY_FAILED);
		}
	}

	/** 结果为 success、fail 或 cancel */
	public void handlePayResult(Intent data) {
		// A null Intent gives a null result, which falls through to the last branch and is
		// reported as a cancel, like any unknown value; matching ignores case.
		String result = data == null ? null : data.getStringExtra(UPPayAssistEx.EXTRA_RESULT);
		Log.d("XSDK", "union pay result:" + result);
		if ("success".equalsIgnoreCase(result)) {
			PayManager.getInstance().paySucCallback("pay success");
		} else if ("fail".equalsIgnoreCase(result)) {
			PayManager.getInstance().payFailCallback(PayStateCode.PAY_FAILED);
		} else {
			PayManager.getInstance().payFailCallback(PayStateCode.PAY_CANCEL);
		}
	}
}
