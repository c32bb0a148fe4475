/*
 * Lazily created singleton that routes a payment request to the pay activity. pay() checks
 * SdkManager's real-name flag and launches at once when it is set. Otherwise it stores the
 * activity, order, source and type on the shared instance. For in-app payments it then opens
 * LoginActivity with fromPay so the user can verify, and web payments go straight on. When
 * verification ends, onRealNameSuccess or onRealNameFailed replays the stored request through
 * payInternal. startPayActivity packs order, user and config JSON into the intent extras.
 */
package com.xxx.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.constants.StateCode.PayStateCode;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.IPayPluginInstalledListener;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;

import java.io.File;

import org.json.JSONObject;

/**
 * 支付插件管理: 根据实名认证情况拉起支付界面.
 * 
 */
public class PayPlugin {

	private static PayPlugin instance;
	// 保存支付插件版本的key
	private final static String SKEY_PAY_PLUGIN_VC = "x_pp_version";
	private final static String SKEY_PAY_PLUGIN_CP = "x_pp_copied";
	private IPayPluginInstalledListener payInstallListener;

	private PayPlugin() {
	}

	public static PayPlugin getInstance() {

		if (instance == null) {
			instance = new PayPlugin();
		}
		return instance;
	}

	/**
	 * These fields hold the pending request between pay() and the real-name callbacks. Only
	 * context and payOrder are cleared afterwards.
	 */
	private int paySource;
	private PayOrder payOrder;
	private Activity context;
	private PayPlatformType payType;

	/**
	 * 
	 * 如果用户已经实名认证则直接支付. 否则保存支付参数, 从App内发起时打开认证界面,
	 * 从网页发起时直接支付.
	 * 
	 * @param context
	 * @param data
	 * @param paySource
	 * @param payType
	 * @return
	 */
	public boolean pay(final Activity context, final PayOrder data,
			final int paySource, PayPlatformType payType) {

		// 如果已经实名认证。直接进行支付
		if (SdkManager.getInstance().isRealnameAuth()) {
			// On this path nothing is stored, and the result of the launch attempt is returned
			// directly.
			return payInternal(context, data, paySource, payType);
		}

		this.context = context;
		this.payOrder = data;
		this.paySource = paySource;
		this.payType = payType;

		if (paySource == Constants.PAY_SOURCE_APP) {

			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("fromPay", true);
			context.startActivity(intent);

		} else {
			payInternal(context, data, paySource, payType);
		}

		// Both the deferred in-app path and the web path return true here. Web-path failures are
		// reported through payFailCallback instead.
		return true;
	}

	/**
	 * 拉起支付界面, 失败时调用支付失败回调.
	 * 
	 * @param context
	 * @param data
	 * @param paySource
	 * @param payType
	 * @return
	 */
	public boolean payInternal(Activity context, PayOrder data, int paySource,
			PayPlatformType payType) {

		// startPayActivity catches errors in building and launching the intent and returns
		// normally. So false here only comes from exceptions outside its inner try, such as the
		// user lookup.
		try {

			// 继续支付之前的流程
			startPayActivity(context, data, paySource, payType);
		} catch (Exception e) {

			SdkManager.getInstance().payFailCallback(PayStateCode.PAY_FAILED);
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private void startPayActivity(Activity context, PayOrder data,
			int paySource, PayPlatformType payType) {

		SimpleUser user = DataManager.getInstance().getCurrLoginedUser();

		try {
			// Any source other than PAY_SOURCE_WEB uses the in-app activity.
			String payActivity = Constants.PAY_PLUGIN_ACTIVITY;
			if (paySource == Constants.PAY_SOURCE_WEB) {
				payActivity = Constants.PAY_PLUGIN_WEBACTIVITY;
			}
			// 跳转支付界面
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The order JSON is extended with the user's identity, coin balance, pay type and
			// sub-channel, and sent as the payData extra.
			JSONObject json = data.toJSON();
			// The logged-in user must be non-null. Otherwise the NullPointerException is caught
			// below and reported as PAY_FAILED.
			json.put("uid", user.getId());
			json.put("token", user.getToken());
			json.put("leftCoin", DataManager.getInstance().getCoinNum());
			// The enum position is sent, not its name: ALIPAY 0, WEIXIN 1, UNION 2, XCOIN 3.
			// Reordering PayPlatformType changes what the receiver sees.
			json.put("payType", payType.ordinal());
			json.put("subChannelID", SdkManager.getInstance().getSubChannelID(context));

			bundle.putString("payData", json.toString());
			JSONObject cjson = SdkManager.getInstance().getSdkConfig().toPayJSON();
			// The sdkConfig extra carries the pay settings plus the full order-creation URL.
			cjson.put("orderUrl", Constants.getURL(Constants.FUC_GET_ORDER));

			bundle.putString("sdkConfig", cjson.toString());
			intent.putExtras(bundle);
			// The class name is resolved inside the calling app's package, so the activity must be
			// declared there.
			intent.setClassName(context, payActivity);
			context.startActivity(intent);

		} catch (Exception e) {

			SdkManager.getInstance().payFailCallback(
					PayStateCode.PAY_FAILED);
			e.printStackTrace();
		}

	}

	/*
	 * 判断安全组件是否已经从assets中拷贝到了临时文件夹中
	 */
	private boolean isPluginAlreadyCopied(Context context, String tempApk) {
		boolean copied = StoreUtils.getBoolean(context, SKEY_PAY_PLUGIN_CP,
				false);
		if (copied) {
			File apkFile = new File(tempApk);
			if (!apkFile.exists()) {
				// 如果文件不存在，则需要不能再保存为已经拷贝过。
				StoreUtils.putBoolean(context, SKEY_PAY_PLUGIN_CP, false);
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	/*
	 * 安装支付组件
	 */
	private void installPlugin(Context context, String apkFile) {
		Log.d(Constants.TAG, "prepared install  pay plugin   version :"
				+ Build.VERSION.SDK_INT + "   path:" + apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkFile), "application/vnd.android.package-archive");
		context.startActivity(intent);

	}

	/*
	 * 获得临时存放的支付插件apk文件路径.
	 */
	private String getPluginTempApk() {
		return getPluginTempPath() + "/" + Constants.PAY_PLUGIN_APKNAME;
	}

	/*
	 * 获得存放临时下载的支付插件apk文件存放的目录.
	 */
	private String getPluginTempPath() {
		String sdcard;
		boolean mMountPath = Environment.getExternalStorageState()
				.equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED);

		if (mMountPath) {
			sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();

		} else {
			sdcard = "/mnt/sdcard";
		}

		return sdcard + Constants.PAY_PLUGIN_INSTALL_PATH;
	}

	/*
	 * 支付组件安装完成回调
	 */
	public void payPluginInstalledCallback() {
		// The listener is cleared after firing, so each registration is notified at most once.
		if (payInstallListener != null) {
			payInstallListener.onInstalled();
		}
		payInstallListener = null;
	}

	public void onRealNameSuccess() {

		// Replays the request saved by pay(). paySource and payType are not cleared and get
		// overwritten by the next deferred pay().
		payInternal(context, payOrder, paySource, payType);
		context = null;
		payOrder = null;
	}

	public void onRealNameFailed() {

		// A failed verification replays the stored payment in the same way as a successful one.
		payInternal(context, payOrder, paySource, payType);
		context = null;
		payOrder = null;
	}
}
