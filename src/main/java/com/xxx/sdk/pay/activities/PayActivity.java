/*
 * Shows a checkout screen for one order read from the launching intent, lets the user pick Alipay,
 * Weixin or coin payment from a grid, and reports the outcome by broadcast before finishing. Pay,
 * coin, help and result panels share one layout and are swapped by toggling visibility with slide
 * animations. Every transition and outcome goes through mHandler as a numbered message, and 112
 * broadcasts payCode and finishes on every path. The handler is also given to the grid adapter and
 * to PayManager; this class never posts 101 or 110 itself, so those arrive from code holding the
 * handler.
 */
package com.xxx.sdk.pay.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.constants.StateCode.PayStateCode;
import com.xxx.sdk.pay.data.OrderResult;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.pay.listener.XAnimationListener;
import com.xxx.sdk.pay.pay.upmp.UnionPayPlugin;
import com.xxx.sdk.pay.service.PayManager;
import com.xxx.sdk.pay.widgets.GridPayAdapter;
import com.xxx.sdk.pay.widgets.SimpleProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PayActivity extends Activity {

    /**
     * Grid entries in display order; the position carried by message 101 indexes this list.
     */
    private List<GridPayAdapter.GridPayTypeData> payTypeList;
    private GridPayAdapter payAdapter;
    /**
     * Preset to the Alipay entry by doGeneratePayTypeData, so doPay has a choice before any tap;
     * case 111 also reads it to decide on the coin deduction.
     */
    private GridPayAdapter.GridPayTypeData currSelected;

    private LinearLayout payView;
    private LinearLayout coinView;
    private LinearLayout helpView;
    private LinearLayout resultView;

    private LinearLayout coinEnoughView;
    private LinearLayout coinNotEnoughView;
    private TextView coinEnoughNum;
    private TextView coinNotEnoughNum;
    /**
     * Button on the coin panel; its text and click listener are replaced on each updateCoinView
     * call.
     */
    private Button btnPay;

    private LinearLayout resultSucView;
    private LinearLayout resultFailView;

    /**
     * leftin and leftout animate forward moves, rightin and rightout animate moves back; all share
     * one listener.
     */
    private Animation leftin;
    private Animation leftout;
    private Animation rightin;
    private Animation rightout;
    private XAnimationListener animationListener;

    /**
     * Stays null when onCreate fails before parsing finishes, which is why doPay, the coin button
     * and message 112 test it.
     */
    private PayOrder order;

    /**
     * Sent as the broadcast's code extra; it stays PAY_UNKNOWN until a cancel, a failure or
     * message 111 sets it.
     */
    private int payCode = PayStateCode.PAY_UNKNOWN;
    /**
     * Set when message 111 delivers a result, so the back key then reports that result instead of
     * a cancel.
     */
    private boolean payed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If parsing or UI setup throws, the exception is printed and failure code 1 is broadcast
        // before finishing.
        try {
            // initGrid calls order.getPrice(), so a null order throws inside this try and ends in
            // the catch below.
            order = PayManager.getInstance().parseExtraData(this);
            Log.d("xsdk", "the pay data:" + order);
            initUI();
        } catch (Exception e) {
            e.printStackTrace();
            payCode = PayStateCode.PAY_FAILED;
            // Queued, so the broadcast and finish run after onCreate returns.
            mHandler.sendEmptyMessage(112);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.destroy();
        // Dismisses a dialog that is still showing so its window is not left on a destroyed
        // activity.
        hideProgress();
    }

    private void initUI() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        int layoutId = ResourceUtils.getResourceID(this, "R.layout.x_pay");
        setContentView(layoutId);
        // This local is the main pay button; the btnPay field is the coin-panel button assigned in
        // initCoinView.
        Button btnPay = ResourceUtils.getView(this, "R.id.x_paybtn");
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doPay();
            }
        });
        // Must run before the panels are used, because message 104 and goToView/backToView start
        // these animations.
        initAnimations();
        initGrid();
        initCoinView();
        initHelp();
        initResult();
        // Queued, so the pay panel is shown and slides in only after the whole layout has been set
        // up.
        mHandler.sendEmptyMessage(104);
    }

    private void initGrid() {
        TextView helpBtn = ResourceUtils.getView(this, "R.id.x_payhelpabout");
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(103);
            }
        });

        payView = ResourceUtils.getView(this, "R.id.x_pay_main");

        TextView moneyNum = ResourceUtils.getView(this, "R.id.x_payorderinfomsg");
        // For a price of 1250 this shows "12.50"; with "#.00" a price of 50 shows ".50" with no
        // leading zero.
        DecimalFormat df = new DecimalFormat("#.00");
        moneyNum.setText(df.format(order.getPrice() / 100f) + ResourceUtils.getString(this, "R.string.x_pay_curreny"));

        LinearLayout btnBack = ResourceUtils.getView(this, "R.id.x_pay_back");
        btnBack.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payCode = PayStateCode.PAY_CANCEL;
                mHandler.sendEmptyMessage(112);
            }
        });

        GridView grid = ResourceUtils.getView(this, "R.id.x_paygridview");

        payTypeList = new ArrayList<GridPayAdapter.GridPayTypeData>();
        // The adapter holds this same list, which doGeneratePayTypeData fills before setAdapter is
        // called.
        payAdapter = new GridPayAdapter(this, payTypeList, mHandler);

        doGeneratePayTypeData();

        // Must follow doGeneratePayTypeData, since the column count and width come from the list
        // size.
        doScreenAdaptation(grid);

        grid.setAdapter(payAdapter);
    }

    private void initCoinView() {
        coinView = ResourceUtils.getView(this, "R.id.x_pay_coin_view");
        coinEnoughView = ResourceUtils.getView(this, "R.id.x_coin_pay_enough");
        coinEnoughNum = ResourceUtils.getView(this, "R.id.x_req_coin1");
        coinNotEnoughView = ResourceUtils.getView(this, "R.id.x_coin_pay_notenough");
        coinNotEnoughNum = ResourceUtils.getView(this, "R.id.x_req_coin2");
        TextView leftCoin = ResourceUtils.getView(this, "R.id.x_payorder_leftcoin");
        leftCoin.setText("" + order.getLeftCoin());

        LinearLayout btnBack = ResourceUtils.getView(this, "R.id.x_coin_pay_back");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(106);
            }
        });

        btnPay = ResourceUtils.getView(this, "R.id.x_coin_pay_btn");
    }

    private void updateCoinView(PayOrder payData) {
        int leftCoin = payData.getLeftCoin();
        // Integer division: a price of 1250 needs 12 coins, and 1299 also needs 12.
        int needCoin = payData.getPrice() / 100;
        // With 10 coins left and 12 needed, the not-enough panel shows and the button only returns
        // to the pay panel.
        if (leftCoin < needCoin) {
            coinEnoughView.setVisibility(View.GONE);
            coinNotEnoughView.setVisibility(View.VISIBLE);
            coinNotEnoughNum.setText(needCoin + "");
            btnPay.setText(ResourceUtils.getString(this, "R.string.x_pay_coin_other"));
            // setOnClickListener replaces the earlier listener, so repeated visits leave one
            // action on the button.
            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandler.sendEmptyMessage(106);
                }
            });
        } else {
            coinEnoughView.setVisibility(View.VISIBLE);
            coinNotEnoughView.setVisibility(View.GONE);
            coinEnoughNum.setText(needCoin + "");
            btnPay.setText(ResourceUtils.getString(this, "R.string.x_pay_coin_btn"));
            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing order is reported as a failed result through message 111, which
                    // shows the fail panel.
                    if (order == null) {
                        Log.e("XSDK", "pay data is null");
                        Message msg1 = new Message();
                        msg1.what = 111;
                        msg1.obj = PayStateCode.PAY_FAILED;
                        mHandler.sendMessage(msg1);
                        return;
                    }
                    // mHandler is passed along so the coin payment can report back through the
                    // same messages.
                    PayManager.getInstance().payWithCoin(PayActivity.this, order, mHandler);
                }
            });
        }
    }

    private void initHelp() {
        helpView = ResourceUtils.getView(this, "R.id.x_help_view");
        TextView contract = ResourceUtils.getView(this, "R.id.x_help_contact");
        // Appends the contact value from the SDK config to the localized prefix.
        contract.setText(ResourceUtils.getString(this, "R.string.x_help_left") + PayManager.getInstance().getSdkConfig().getContractQQ());

        LinearLayout btnBack = ResourceUtils.getView(this, "R.id.x_help_back");
        btnBack.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header back control and the button below both send 102, sliding back from
                // help to the pay panel.
                mHandler.sendEmptyMessage(102);
            }
        });
        Button btnBack2 = ResourceUtils.getView(this, "R.id.x_help_back_btn");
        btnBack2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.sendEmptyMessage(102);
            }
        });
    }

    private void initResult() {
        resultView = ResourceUtils.getView(this, "R.id.x_pay_result");

        resultSucView = ResourceUtils.getView(this, "R.id.x_result_suc");
        resultFailView = ResourceUtils.getView(this, "R.id.x_result_fail");

        LinearLayout btnBack = ResourceUtils.getView(this, "R.id.x_pay_result_back");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both controls close the screen with the payCode that message 111 stored.
                mHandler.sendEmptyMessage(112);
            }
        });
        Button btn = ResourceUtils.getView(this, "R.id.x_pay_result_btn");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mHandler.sendEmptyMessage(112);
            }
        });
    }

    public void initAnimations() {
        animationListener = new XAnimationListener();
        leftin = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, "R.anim.appear_to_left"));
        leftout = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, "R.anim.disappear_to_left"));
        rightin = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, "R.anim.appear_to_right"));
        rightout = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, "R.anim.disappear_to_right"));
        leftin.setAnimationListener(animationListener);
        leftout.setAnimationListener(animationListener);
        rightin.setAnimationListener(animationListener);
        rightout.setAnimationListener(animationListener);
    }

    private void doPay() {
        // No payment starts until a grid entry is selected.
        if (currSelected == null) {
            ResourceUtils.showTip(this, "R.string.x_pay_select_tip");
            return;
        }
        if (order == null) {
            Log.e("XSDK", "pay data is null");
            return;
        }

        // Card platforms show a progress dialog that message 111 or onDestroy hides; this activity
        // passes 1 as the third argument where PayForWebActivity passes 2.
        switch (currSelected.typeID) {
            case ALIPAY:
                showProgress();
                PayManager.getInstance().payWithAlipay(this, order, 1, mHandler);
                break;
            case WEIXIN:
                showProgress();
                PayManager.getInstance().payWithWeixin(this, order, 1, mHandler);
                break;
            case UNION:
                showProgress();
                PayManager.getInstance().payWithUpmp(this, order, 1, mHandler);
                break;
            case XCOIN:
                // Coin payment starts nothing here: message 105 carries the order and opens the
                // coin panel, where the actual payment is confirmed.
                Message msg = new Message();
                msg.what = 105;
                msg.obj = order;
                mHandler.sendMessage(msg);
                break;
        }
    }

    /**
     * Sizes the grid to one row of fixed-width cells in dp: with 3 entries at density 2.0, the
     * grid is 3 × 71 × 2 = 426 px wide and each column 67 × 2 = 134 px.
     */
    private void doScreenAdaptation(GridView grid) {
        int size = payTypeList.size();
        int length = 67;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        grid.setLayoutParams(params);
        grid.setColumnWidth(itemWidth);
        grid.setHorizontalSpacing(3);
        grid.setStretchMode(GridView.NO_STRETCH);
        // One column per entry keeps every payment type on a single row.
        grid.setNumColumns(size);
    }

    /**
     * Slides forward: the old panel leaves to the left and the new one enters from the right.
     */
    private void goToView(View from, View to) {
        from.setVisibility(View.GONE);
        from.startAnimation(leftout);
        to.setVisibility(View.VISIBLE);
        to.startAnimation(leftin);
    }

    /**
     * Mirror of goToView using the right-moving animations for going back.
     */
    private void backToView(View from, View to) {
        from.setVisibility(View.GONE);
        from.startAnimation(rightout);
        to.setVisibility(View.VISIBLE);
        to.startAnimation(rightin);
    }

    /**
     * Fills the grid in order Alipay (position 0, preselected), Weixin (1) and coin (2).
     */
    private void doGeneratePayTypeData() {
        GridPayAdapter.GridPayTypeData item1 = new GridPayAdapter.GridPayTypeData();
        item1.typeID = PayPlatformType.ALIPAY;
        item1.imgID = ResourceUtils.getResourceID(this, "R.drawable.x_c_zfb");
        item1.name = ResourceUtils.getString(this, "R.string.x_pay_t_alipay");
        item1.isChecked = true;
        item1.canChecked = true;
        currSelected = item1;

        GridPayAdapter.GridPayTypeData item2 = new GridPayAdapter.GridPayTypeData();
        item2.typeID = PayPlatformType.WEIXIN;
        item2.imgID = ResourceUtils.getResourceID(this, "R.drawable.x_c_weixin");
        item2.name = ResourceUtils.getString(this, "R.string.x_pay_t_weixin");
        item2.isChecked = false;
        item2.canChecked = true;

        GridPayAdapter.GridPayTypeData item4 = new GridPayAdapter.GridPayTypeData();
        item4.typeID = PayPlatformType.XCOIN;
        item4.imgID = ResourceUtils.getResourceID(this, "R.drawable.x_c_xmpay");
        item4.name = ResourceUtils.getString(this, "R.string.x_pay_t_xcoin");
        item4.isChecked = false;
        item4.canChecked = true;

        payTypeList.add(item1);
        payTypeList.add(item2);


        payTypeList.add(item4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("XSDK", "onActivityResult:................");
        // Every activity result, whatever its request code, goes to the plugin registered for
        // UNION, which the cast requires to be a UnionPayPlugin.
        UnionPayPlugin unionPay = (UnionPayPlugin) PayManager.getInstance().getPayPlugin(PayPlatformType.UNION);
        unionPay.handlePayResult(data);
    }

    @Override
    public void onBackPressed() {
        // After a result, back reports that stored code; before one, it reports a cancel.
        if (payed) {
            payed = false;
            mHandler.sendEmptyMessage(112);
        } else {
            payCode = PayStateCode.PAY_CANCEL;
            mHandler.sendEmptyMessage(112);
        }
    }

    private void showProgress() {
        // Dismisses any earlier dialog first so only one is ever showing; display errors are
        // printed and ignored.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = new SimpleProgressDialog(this, ResourceUtils.getResourceID(this, "R.style.x_dialog_with_mask"));
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private SimpleProgressDialog progressDialog;
    /**
     * Created during construction on the main thread, so it is bound to the main Looper and every
     * message is handled on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 103:
                    goToView(payView, helpView);
                    break;
                case 102:
                    backToView(helpView, payView);
                    break;
                case 104:
                    payView.setVisibility(View.VISIBLE);
                    payView.startAnimation(leftin);
                    break;
                case 105:
                    // The panel switch runs before updateCoinView fills the coin panel for this
                    // order.
                    goToView(payView, coinView);
                    updateCoinView((PayOrder) msg.obj);
                    break;
                case 106:
                    backToView(coinView, payView);
                    break;
                case 108:
                    // Success result: shows the success part and hides the pay and coin panels.
                    resultFailView.setVisibility(View.GONE);
                    resultSucView.setVisibility(View.VISIBLE);
                    payView.setVisibility(View.GONE);
                    coinView.setVisibility(View.GONE);
                    resultView.setVisibility(View.VISIBLE);
                    break;
                case 109:
                    resultSucView.setVisibility(View.GONE);
                    resultFailView.setVisibility(View.VISIBLE);
                    payView.setVisibility(View.GONE);
                    coinView.setVisibility(View.GONE);
                    resultView.setVisibility(View.VISIBLE);
                    break;
                case 110:
                    OrderResult result = (OrderResult) msg.obj;
                    // Hands the created order to PayManager to launch the matching pay plugin.
                    PayManager.getInstance().callPayPlugin(PayActivity.this, result);
                    break;
                case 101:
                    // Parsing obj's string form accepts either an Integer or a String position.
                    int position = Integer.valueOf(msg.obj.toString());
                    // Clearing every entry before marking one keeps exactly one entry checked.
                    for (GridPayAdapter.GridPayTypeData item : payTypeList) {
                        item.isChecked = false;
                    }
                    GridPayAdapter.GridPayTypeData item = payTypeList.get(position);
                    item.isChecked = true;
                    currSelected = item;
                    payAdapter.notifyDataSetChanged();
                    break;
                case 111:
                    hideProgress();
                    // Code 0 means success; any other code shows the fail panel.
                    payCode = (Integer) msg.obj;
                    payed = true;
                    if (payCode == 0) {
                        // 如果是使用米币支付，支付成功后自己处理掉剩余米币
                        if (currSelected.typeID == PayPlatformType.XCOIN) {
                            // With 30 coins left and a price of 1250, the balance becomes 30 − 12
                            // = 18, which 112 then reports as leftCoin.
                            order.setLeftCoin(order.getLeftCoin() - order.getPrice() / 100);
                        }
                        mHandler.sendEmptyMessage(108);
                    } else {
                        mHandler.sendEmptyMessage(109);
                    }
                    break;
                case 112:
                    Intent intent = new Intent();
                    intent.putExtra("code", payCode);
                    // No balance is sent when onCreate failed before the order was parsed.
                    if (order != null) {
                        intent.putExtra("leftCoin", order.getLeftCoin());
                    }
                    intent.setAction("android.intent.action.PAY_RESULT_NOTIFY");
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    // Setting the component makes the broadcast explicit to the SDK's own receiver
                    // class in this package, and the flag lets it reach a package that is stopped.
                    intent.setComponent(new ComponentName(PayActivity.this, "com.xxx.sdk.receiver.PayResultReceiver"));
                    sendBroadcast(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
