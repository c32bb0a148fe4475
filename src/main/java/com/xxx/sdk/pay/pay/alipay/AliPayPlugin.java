/*
 * Passes a signed order string to the Alipay SDK on a worker thread and turns its result status
 * into PayManager's success or failure callback.
 */
package com.xxx.sdk.pay.pay.alipay;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.xxx.sdk.constants.StateCode.PayStateCode;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.pay.pay.IPayPlugin;
import com.xxx.sdk.pay.service.PayManager;

import java.util.Map;

/**
 * <p>
 * Description: 支付宝支付，orderInfo 为服务器签好的订单串
 * </p>
 */
public class AliPayPlugin implements IPayPlugin {

	@Override
	public void pay(final Activity act, final String orderInfo) {
		// PayTask 会阻塞，放到子线程中
		GUtils.runInThread(new Runnable() {
			@Override
			public void run() {
				try {
					// payV2 blocks until the Alipay flow ends; true asks the SDK to show its
					// loading view.
					Map<String, String> result = new PayTask(act).payV2(orderInfo, true);
					String status = result.get("resultStatus");
					Log.d("XSDK", "alipay result status:" + status);
					// 9000 counts as success and 6001 as a cancel; any other status, null
					// included, reports PAY_FAILED.
					if ("9000".equals(status)) {
						PayManager.getInstance().paySucCallback("pay success");
					} else if ("6001".equals(status)) {
						PayManager.getInstance().payFailCallback(PayStateCode.PAY_CANCEL);
					} else {
						PayManager.getInstance().payFailCallback(PayStateCode.PAY_FAILED);
					}
				} catch (Exception e) {
					Log.e("XSDK", "alipay failed", e);
					// An SDK exception is still reported to the game as a failure.
					PayManager.getInstance().payFailCallback(PayStateCode.PAY_FAILED);
				}
			}
		});
	}
}
