/*
 * Runs a payment with no selection screen: the order read from the launching intent names its
 * platform, and the matching PayManager call starts at once. Results come through mHandler, where
 * 110 stores the OrderResult and hands it to the pay plugin and 111 broadcasts a code and
 * finishes. Returning from the Weixin H5 flow starts a server-side order check on a background
 * thread whose callbacks post 111; other activity results go to the UnionPay plugin. Parse errors,
 * a missing order, an unsupported type, a failed check and the back key all report PAY_FAILED.
 */
package com.xxx.sdk.pay.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.http.IHttpClientListener;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.constants.StateCode.PayStateCode;
import com.xxx.sdk.pay.data.OrderResult;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.pay.pay.upmp.UnionPayPlugin;
import com.xxx.sdk.pay.service.PayManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayForWebActivity extends Activity {

    private PayOrder order;
    /**
     * Kept from message 110 because the Weixin return path needs its orderId to query the server.
     */
    private OrderResult orderResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            order = PayManager.getInstance().parseExtraData(this);
            initUI();
        } catch (Exception e) {
            e.printStackTrace();
            Message msg1 = new Message();
            msg1.what = 111;
            msg1.obj = PayStateCode.PAY_FAILED;
            mHandler.sendMessage(msg1);
        }
    }

    private void initUI() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        int layoutId = ResourceUtils.getResourceID(this, "R.layout.x_pay_web");
        setContentView(layoutId);
        // The payment starts straight from onCreate, so any exception in doPay is caught there and
        // reported as a failure.
        doPay();
    }

    private void doPay() {
        if (order == null) {
            Log.e("XSDK", "pay data is null");
            Message msg1 = new Message();
            msg1.what = 111;
            msg1.obj = PayStateCode.PAY_FAILED;
            mHandler.sendMessage(msg1);
            return;
        }

        // payType is the ordinal of a PayPlatformType constant; an index outside the enum throws
        // and lands in onCreate's catch, reporting failure.
        PayPlatformType type = PayPlatformType.values()[order.getPayType()];

        switch (type) {
            case ALIPAY:
                // The web flow passes 2 where PayActivity passes 1.
                PayManager.getInstance().payWithAlipay(this, order, 2, mHandler);
                break;
            case WEIXIN:
                PayManager.getInstance().payWithWeixin(this, order, 2, mHandler);
                break;
            case UNION:
                PayManager.getInstance().payWithUpmp(this, order, 2, mHandler);
                break;
            // Coin payment and any other type have no web flow and fail at once.
            default:
                Message msg1 = new Message();
                msg1.what = 111;
                msg1.obj = PayStateCode.PAY_FAILED;
                mHandler.sendMessage(msg1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request code marks the return from the Weixin H5 flow. The order id comes from the
        // order result that message 110 stored earlier, and the server is asked for the final
        // status. Without that result (the activity was recreated meanwhile) it reports code 1.
        if (requestCode == 548620) {
            try {
                // The stored result must be JSON with an orderId field; if it is not, the
                // exception is caught below and failure is reported.
                JSONObject json = new JSONObject(orderResult.getResult());
                final Map<String, String> param = new HashMap<>();
                param.put("orderId" , json.getString("orderId"));
                // weixin
                GUtils.runInThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The callbacks post to mHandler, so the broadcast and finish run on
                            // the main thread whichever thread calls them.
                            HttpClient.getInstance().post(Constants.getURL(Constants.FUC_CHECK_ORDER), param, new IHttpClientListener() {
                                @Override
                                public void onSuccess(String content) {
                                    android.util.Log.d("XSDK", "get order result:" + content);
                                    // Only a body exactly equal to "SUCCESS" counts as paid and
                                    // becomes code 0.
                                    if ("SUCCESS".equals(content)) {
                                        Message msg1 = new Message();
                                        msg1.what = 111;
                                        msg1.obj = 0;
                                        mHandler.sendMessage(msg1);
                                    } else {
                                        Message msg1 = new Message();
                                        msg1.what = 111;
                                        msg1.obj = PayStateCode.PAY_FAILED;
                                        mHandler.sendMessage(msg1);
                                    }
                                }

                                @Override
                                public void onFail() {
                                    Message msg1 = new Message();
                                    msg1.what = 111;
                                    msg1.obj = PayStateCode.PAY_FAILED;
                                    mHandler.sendMessage(msg1);
                                }
                            });
                        } catch (Exception e) {
                            Message msg1 = new Message();
                            msg1.what = 111;
                            msg1.obj = PayStateCode.PAY_FAILED;
                            mHandler.sendMessage(msg1);
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Message msg1 = new Message();
                msg1.what = 111;
                msg1.obj = PayStateCode.PAY_FAILED;
                mHandler.sendMessage(msg1);
            }
        } else {
            Log.d("XSDK", "onActivityResult:................");
            // Every other request code is passed to the UnionPay plugin, as in PayActivity.
            UnionPayPlugin unionPay = (UnionPayPlugin)PayManager.getInstance().getPayPlugin(PayPlatformType.UNION);
            unionPay.handlePayResult(data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports a failure here, not a cancel as PayActivity does.
        Message msg1 = new Message();
        msg1.what = 111;
        msg1.obj = PayStateCode.PAY_FAILED;
        mHandler.sendMessage(msg1);
    }

    /**
     * Bound to the main Looper because it is created while the activity is constructed on the main
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 110:
                    orderResult = (OrderResult) msg.obj;
                    PayManager.getInstance().callPayPlugin(PayForWebActivity.this, orderResult);
                    break;
                case 111:
                    // Unlike PayActivity, no leftCoin extra is sent.
                    int payCode = (Integer) msg.obj;
                    Intent intent = new Intent();
                    intent.putExtra("code", payCode);
                    intent.setAction("android.intent.action.PAY_RESULT_NOTIFY");
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.setComponent(new ComponentName(PayForWebActivity.this, "com.xxx.sdk.receiver.PayResultReceiver"));
                    sendBroadcast(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
