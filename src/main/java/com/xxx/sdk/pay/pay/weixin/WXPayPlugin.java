/*
 * Implements IPayPlugin for WeChat Pay. pay creates and registers the IWXAPI once per plugin
 * instance, then opens the server-supplied order string as a URI in whatever activity handles it.
 * Results come back through handleIntent, which passes them to the IWXAPI. onResp turns the
 * response code into a PayManager success or failure callback. handleIntent works only after pay
 * has run at least once, because mWXApi stays null until then.
 */
package com.xxx.sdk.pay.pay.weixin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xxx.sdk.constants.StateCode.PayStateCode;
import com.xxx.sdk.pay.pay.IPayPlugin;
import com.xxx.sdk.pay.service.PayManager;

import org.json.JSONException;

/**
 * <p>
 * Description: 微信支付
 * </p>
 */
public class WXPayPlugin implements IPayPlugin {
	private static final int SDK_PAY_FLAG = 2;
	private Activity context;
	private IWXAPI mWXApi;
	/**
	 * Guards the one-time creation and registration of mWXApi.
	 */
	private boolean inited = false;

	@Override
	public void pay(Activity act, String orderInfo) {
		this.context = act;
		try {

			String appID = PayManager.getInstance().getSdkConfig().getWxAppID();
			if (!inited) {
				inited = true;
				// Uses the application context, so the API object does not hold on to the paying
				// activity.
				mWXApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appID);
				mWXApi.registerApp(appID);
			}

			payInternal(context, orderInfo);

		} catch (Exception e) {
			// Any exception here is reported as PAY_FAILED, including one thrown when no activity
			// can open the order URI.
			PayManager.getInstance().payFailCallback(PayStateCode.PAY_FAILED);
			Log.e("XSDK", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Opens the order info URI in an external activity.
	 * @param act
	 * @param orderInfo
	 * @throws JSONException
	 */
	private void payInternal(Activity act, String orderInfo) throws JSONException {
		Log.d("XSDK", "the order info is " + orderInfo);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(orderInfo));
		act.startActivityForResult(intent, 548620);

	}

	public void handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
		mWXApi.handleIntent(intent, eventHandler);
	}

	public void onResp(BaseResp resp) {
		Log.d("XSDK", "weixin pay callback resp:" + resp.errCode + ";msg:" + resp.errStr);
		// ERR_OK reports success and ERR_USER_CANCEL reports PAY_CANCEL. ERR_COMM and every other
		// code report PAY_FAILED.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				PayManager.getInstance().paySucCallback("pay success");
				break;
			case BaseResp.ErrCode.ERR_COMM:
				PayManager.getInstance().payFailCallback(PayStateCode.PAY_FAILED);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				PayManager.getInstance().payFailCallback(PayStateCode.PAY_CANCEL);
				break;
			default:
				PayManager.getInstance().payFailCallback(PayStateCode.PAY_FAILED);
				break;
		}
	}

}
