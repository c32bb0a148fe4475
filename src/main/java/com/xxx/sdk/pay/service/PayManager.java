/*
 * Coordinates a payment as a lazily created singleton. A payWith call stores the handler and, on a
 * background thread, posts a signed order request to the configured order URL. On success it sends
 * message 110 carrying an OrderResult. callPayPlugin checks that result: it either reports an
 * XCOIN success at once or passes orderInfo to a cached per-type plugin. Results end up as message
 * 111 on the stored handler, holding 0 or a PayStateCode. Config must be set before a pay call,
 * and the handler must be set by a pay call before any callback.
 */
package com.xxx.sdk.pay.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.http.IHttpClientListener;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.constants.ServerStateCode;
import com.xxx.sdk.constants.StateCode.PayStateCode;
import com.xxx.sdk.pay.data.OrderResult;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.pay.data.SdkConfig;
import com.xxx.sdk.pay.pay.IPayPlugin;
import com.xxx.sdk.pay.pay.alipay.AliPayPlugin;
import com.xxx.sdk.pay.pay.upmp.UnionPayPlugin;
import com.xxx.sdk.pay.pay.weixin.WXPayPlugin;
import com.xxx.sdk.pay.widgets.SimpleProgressDialog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * <p>
 * Description:支付管理器
 * </p>
 */
public class PayManager {

	// 支付sdk配置
	private SdkConfig config = null;
	/**
	 * Each pay call overwrites this field, so the most recent caller's handler receives every
	 * later result, including results for orders started earlier.
	 */
	private Handler handler = null;
	private Map<PayPlatformType, IPayPlugin> payPlugins = new HashMap<PayPlatformType, IPayPlugin>();
	private SimpleProgressDialog progressDialog = null;
	private static PayManager instance = null;

	public static PayManager getInstance() {
		if (instance == null) {
			instance = new PayManager();
		}
		return instance;
	}

	public void setSdkConfig(SdkConfig config) {
		this.config = config;
	}

	public SdkConfig getSdkConfig() {
		return config;
	}

	/**
	 * Reads the "sdkConfig" and "payData" JSON extras from the launching intent. It stores the
	 * parsed config as a side effect and returns the parsed order.
	 */
	public PayOrder parseExtraData(Activity act) {
		Intent it = act.getIntent();
		String config = it.getStringExtra("sdkConfig");
		SdkConfig cf = new SdkConfig();
		setSdkConfig(cf.fromJSON(config));

		String value = it.getStringExtra("payData");
		PayOrder order = new PayOrder();
		return order.fromJSON(value);
	}

	/**
	 * Hands the order returned by the server to the matching pay plugin.
	 * @param act
	 * @param result
	 */
	public void callPayPlugin(Activity act, OrderResult result) {
		try {
			IPayPlugin payPlugin = getPayPlugin(result.getType());
			String content = result.getResult();
			Log.d("XSDK", "get order returned:" + content);
			JSONObject json = new JSONObject(content);
			// A missing code or any code other than SUCCESS counts as a failed order. Unparseable
			// content falls into the catch and is also reported as failed.
			if (json.has("code") && json.getInt("code") == ServerStateCode.SUCCESS) {
				// getPayPlugin returns null for XCOIN, so a successful coin order is reported as
				// paid here without calling any plugin.
				if (result.getType() == PayPlatformType.XCOIN) {
					paySucCallback("pay success");
				} else {
					payPlugin.pay(act, json.getString("orderInfo"));
				}
			} else {
				Log.e("XSDK", "pay failed.<<get order failed.");
				payFailCallback(PayStateCode.PAY_FAILED);
			}
		} catch (Exception e) {
			Log.e("XSDK", e.getMessage());
			payFailCallback(PayStateCode.PAY_FAILED);
			e.printStackTrace();
		}
	}

	public void payWithAlipay(Context ctx, PayOrder params, final int orderType, Handler handler) {
		pay(ctx, PayPlatformType.ALIPAY, orderType, params, handler);
	}

	public void payWithWeixin(Context ctx, PayOrder params, final int orderType, Handler handler) {
		pay(ctx, PayPlatformType.WEIXIN, orderType, params, handler);
	}

	public void payWithUpmp(Context ctx, PayOrder params, final int orderType, Handler handler) {
		pay(ctx, PayPlatformType.UNION, orderType, params, handler);
	}

	public void payWithCoin(Context ctx, PayOrder params, Handler handler) {
		// Coin payments always send orderType 1.
		pay(ctx, PayPlatformType.XCOIN, 1, params, handler);
	}

	private void pay(Context ctx, final PayPlatformType type, final int orderType, final PayOrder params, final Handler handler) {
		this.handler = handler;
		// Runs the network request off the caller's thread. Exceptions there, such as config still
		// being null, become PAY_FAILED.
		GUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				try {
					reqOrderInfo(type, orderType, params, handler);// 向服务器请求获取订单数据
				} catch (Exception e) {
					payFailCallback(PayStateCode.PAY_FAILED);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Requests the signed order info from the order server.
	 * @param payType
	 * @param orderType
	 * @param params
	 * @param handler
	 */
	private void reqOrderInfo(final PayPlatformType payType, int orderType, PayOrder params, final Handler handler) {
		String appID = config.getAppID();
		String appKey = config.getAppKey();
		// Maps the platform to the server's numeric payType: ALIPAY 1, UNION 2, XCOIN 4, WEIXIN 6.
		// Any other value stays 0.
		int type = 0;
		switch (payType) {
		case ALIPAY:
			type = 1;
			break;
		case WEIXIN:
			type = 6;
			break;
		case UNION:
			type = 2;
			break;
		case XCOIN:
			type = 4;
			break;
		default:
			break;
		}

		// The LinkedHashMap keeps the fields in insertion order. The sign is computed over every
		// field above it and then added last.
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("uid", params.getUid());
		data.put("payType", type + "");
		data.put("orderType", orderType + "");
		data.put("price", params.getPrice() + "");
		data.put("gameAppId", appID);
		data.put("productID", params.getProductID());
		data.put("productName", params.getProductName());
		data.put("productDesc", params.getProductDesc());
		data.put("roleID", params.getRoleID());
		data.put("roleName", params.getRoleName());
		data.put("roleLevel", params.getRoleLevel());
		data.put("serverID", params.getServerID());
		data.put("serverName", params.getServerName());
		data.put("vip", params.getVip());
		data.put("extra", params.getExtra());
		data.put("accessToken", params.getToken());
		data.put("time", System.currentTimeMillis() + "");
		data.put("notifyUrl", params.getPayNotifyUrl());
		data.put("subChannelID",params.getSubChannelID()+"");
		data.put("sign", GUtils.md5Sign(data, appKey));

		String url = config.getOrderUrl();
		Log.d("XSDK", "order url:" + url);
		HttpClient.getInstance().post(url, data, new IHttpClientListener() {

			@Override
			public void onSuccess(String content) {
				Log.d("XSDK", "get order result:" + content);
				// Success goes to the handler passed into this call, while onFail goes through
				// payFailCallback and therefore uses the handler field.
				Message msg = handler.obtainMessage();
				OrderResult result = new OrderResult(content, payType);
				msg.what = 110;
				msg.obj = result;
				handler.sendMessage(msg);
			}

			@Override
			public void onFail() {
				Log.e("XSDK", "get order failed.");
				payFailCallback(PayStateCode.PAY_FAILED);
			}
		});
	}

	/**
	 * Creates plugins on first request and caches one per type. Types other than ALIPAY, WEIXIN
	 * and UNION return null.
	 */
	public IPayPlugin getPayPlugin(PayPlatformType platformType) {
		if (payPlugins.get(platformType) == null) {
			switch (platformType) {
			case ALIPAY:
				payPlugins.put(PayPlatformType.ALIPAY, new AliPayPlugin());
				break;
			case WEIXIN:
				payPlugins.put(PayPlatformType.WEIXIN, new WXPayPlugin());
				break;
			case UNION:
				payPlugins.put(PayPlatformType.UNION, new UnionPayPlugin());
				break;
			default:
				break;
			}
		}
		return payPlugins.get(platformType);
	}

	/**
	 * Fails with a NullPointerException if no pay call has set the handler yet.
	 */
	public void payFailCallback(int code) {
		Message msg = new Message();
		msg.what = 111;
		msg.obj = code;
		handler.sendMessage(msg);
	}

	/**
	 * Uses the same message code as failure, with obj 0 meaning success. sucMsg is not sent.
	 */
	public void paySucCallback(String sucMsg) {
		Message msg = new Message();
		msg.what = 111;
		msg.obj = 0;
		handler.sendMessage(msg);
	}

}
