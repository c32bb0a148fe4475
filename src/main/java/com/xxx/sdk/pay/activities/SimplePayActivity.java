/*
 * Hosts the payment screen: it shows an order's price, lets the user pick a pay type (remembered
 * between runs), starts the matching payment through PayManager and shows a success or failure
 * page. Nearly every screen change and result goes through mHandler as a numbered message, so
 * button listeners, PayManager callbacks and background HTTP callbacks all end up on the handler's
 * thread. Message 111 records the result code and picks the result page. Message 112 broadcasts
 * that code, plus the coin balance, to PayResultReceiver and closes the activity. The init methods
 * must run before the first queued message is handled, because the handler uses the views and
 * animations they look up.
 */
package com.xxx.sdk.pay.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.http.IHttpClientListener;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.constants.StateCode.PayStateCode;
import com.xxx.sdk.pay.data.OrderResult;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.pay.listener.XAnimationListener;
import com.xxx.sdk.pay.pay.upmp.UnionPayPlugin;
import com.xxx.sdk.pay.service.PayManager;
import com.xxx.sdk.pay.widgets.PayListDialog;
import com.xxx.sdk.pay.widgets.PayListDialog.IPayTypeSelectListener;
import com.xxx.sdk.pay.widgets.PayListDialog.PayTypeData;
import com.xxx.sdk.pay.widgets.SimpleProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SimplePayActivity extends Activity{
	private LinearLayout payView;
	private LinearLayout coinView;
	private LinearLayout helpView;
	private LinearLayout resultView;
	private LinearLayout coinEnoughView;
	private LinearLayout coinNotEnoughView;
	private TextView coinEnoughNum;
	private TextView coinNotEnoughNum;
	/**
	 * The coin view's action button, distinct from the main pay button in initUI; updateCoinView
	 * replaces its label and click listener each time the coin view opens.
	 */
	private Button btnPay;

	private LinearLayout currPayTypeView;
	private TextView txtCurrPayType;
	private TextView txtOtherPayType;
	
	private LinearLayout resultSucView;
	private LinearLayout resultFailView;
	
	private Animation leftin;
	private Animation leftout;
	private Animation rightin;
	private Animation rightout;
	
	/**
	 * Built from payTypes by doGeneratePayTypeData and handed to PayListDialog; currSelected is
	 * always one of its items or null.
	 */
	private List<PayTypeData> payTypeList;
	private PayTypeData currSelected;
	private XAnimationListener animationListener;
	
	
	private PayOrder order;
	private OrderResult orderResult;
	
	/**
	 * Code sent by message 112; stays PAY_UNKNOWN unless a cancel, an init failure or message 111
	 * sets it.
	 */
	private int payCode = PayStateCode.PAY_UNKNOWN;
	/**
	 * Set by message 111 so that onBackPressed keeps the recorded result code instead of
	 * overwriting it with PAY_CANCEL.
	 */
	private boolean payed = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If parsing the extra data or building the UI throws, the error is printed and the
		// activity closes with code 1 (abnormal end).
		try {
			order = PayManager.getInstance().parseExtraData(SimplePayActivity.this);
			initUI();
		} catch (Exception e) {
			e.printStackTrace();
			payCode = PayStateCode.PAY_FAILED;
			mHandler.sendEmptyMessage(112);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideProgress();
	}
	
	private void initUI(){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		int id = ResourceUtils.getResourceID(SimplePayActivity.this, "R.layout.x_simple_pay");
		setContentView(id);
		// A local that shadows the btnPay field: this is the main pay button, while the field is
		// bound later in initCoinView.
		Button btnPay = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_paybtn2");
		btnPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doPay();
			}
		});
		
		
		// Each init looks up its own views. Message 104 is only queued, so it is handled after
		// onCreate returns, when leftin and payView already exist.
		initAnimations();
		initGrid();
		initCoinView();
		initHelp();
		initResult();
		
		// show the pay view
		mHandler.sendEmptyMessage(104);
		
	}
	
	private void initGrid(){
		payView = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_pay_main2");
		TextView moneyNum = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_pay_price");
		DecimalFormat df = new DecimalFormat("#.00");
		// The price is in cents and divided as a float, e.g. 12345 becomes "¥123.45" and 650
		// becomes "¥6.50".
		moneyNum.setText("¥" + df.format((float)order.getPrice()/100));
		
		// 当前支付方式
		txtCurrPayType = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_curr_pay_type_name");
		if(null != txtCurrPayType){
			txtCurrPayType.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			txtCurrPayType.getPaint().setAntiAlias(true);
		}
		
		// 其他支付方式
		txtOtherPayType = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_curr_pay_type_other");
		if(null != txtOtherPayType){
			txtOtherPayType.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			txtOtherPayType.getPaint().setAntiAlias(true);
		}
		
		currPayTypeView = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_pay_type2");
		currPayTypeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doChoose();
			}
		});
		
		//返回退出的按钮
		LinearLayout btnBack = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_pay_back2");
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				payCode = PayStateCode.PAY_CANCEL;
				mHandler.sendEmptyMessage(112);
			}
		});
		

		// 生成要显示的数据
		doGeneratePayTypeData();
	}
	
	private void initCoinView(){
		coinView = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_pay_coin_view");
		coinEnoughView = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_coin_pay_enough");
		coinEnoughNum = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_req_coin1");
		coinNotEnoughView = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_coin_pay_notenough");
		coinNotEnoughNum = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_req_coin2");
		TextView leftCoin = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_payorder_leftcoin");
		// Shows the balance carried by the order at start-up.
		leftCoin.setText("" + order.getLeftCoin());
		LinearLayout btnBack = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_coin_pay_back");
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(106);
			}
		});
		btnPay = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_coin_pay_btn");
	}
	
	/**
	 * The coin cost is the price in cents divided by 100 as integers, so 650 needs 6 coins. With 5
	 * coins left, the not-enough panel shows and the button returns to the pay view; with 6 or
	 * more, the enough panel shows and the button pays with coins.
	 */
	private void updateCoinView(PayOrder data){
		int left = data.getLeftCoin();
		int need = data.getPrice() / 100;
		if(left < need){
			coinEnoughView.setVisibility(View.GONE);
			coinNotEnoughView.setVisibility(View.VISIBLE);
			coinNotEnoughNum.setText(need + "");
			btnPay.setText(ResourceUtils.getString(SimplePayActivity.this, "R.string.x_pay_coin_other"));
			btnPay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandler.sendEmptyMessage(106);
				}
			});
		}else{
			coinEnoughView.setVisibility(View.VISIBLE);
			coinNotEnoughView.setVisibility(View.GONE);
			coinEnoughNum.setText(need + "");
			btnPay.setText(ResourceUtils.getString(SimplePayActivity.this, "R.string.x_pay_coin_btn"));
			btnPay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Posts a failure result rather than returning silently, so the failure page
					// is shown.
					if(null == order){
						Log.e("XSDK", "pay data is null");
						Message msg = new Message();
						msg.what = 111;
						msg.obj = PayStateCode.PAY_FAILED;// 表示非正常结束
						mHandler.sendMessage(msg);
						return;
					}
					// mHandler is passed along so PayManager can post the outcome back to this
					// activity's handler.
					PayManager.getInstance().payWithCoin(SimplePayActivity.this, order, mHandler);
				}
			});
		}
	}
	
	private void initHelp(){
		helpView = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_help_view");
		TextView contract = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_help_contact");
		// The contact line is a resource prefix followed by the value from the SDK config.
		contract.setText(ResourceUtils.getString(SimplePayActivity.this, "R.string.x_help_left") + 
				PayManager.getInstance().getSdkConfig().getContractQQ());
		LinearLayout btnBack = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_help_back");
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mHandler.sendEmptyMessage(102);
			}
		});
		
		Button btnBack2 = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_help_back_btn");
		btnBack2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mHandler.sendEmptyMessage(102);
			}
		});
		
	}
	
	private void initResult(){
		resultView = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_pay_result");
		resultSucView = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_result_suc");
		resultFailView = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_result_fail");
		LinearLayout btnBack = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_pay_result_back");
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mHandler.sendEmptyMessage(112);
			}
		});
		
		Button btn = ResourceUtils.getView(SimplePayActivity.this, "R.id.x_pay_result_btn");
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mHandler.sendEmptyMessage(112);
			}
		});
	}
	
	/**
	 * Created while the activity is built on the main thread, so messages posted from background
	 * threads are handled there. 104 to 106 and 102/103 switch views, 111 records a result,
	 * 108/109 show its page, 110 starts the plugin and 112 reports and closes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// show the pay view
				case 104:{
					payView.setVisibility(View.VISIBLE);
					payView.startAnimation(leftin);
					break;
				}
				// open the help view
				case 103:{
					goToView(payView, helpView);
					break;
				}
				// leave the help view
				case 102:{
					backToView(helpView, payView);
					break;
				}
				// open the coin view
				case 105:{
					goToView(payView, coinView);
					updateCoinView((PayOrder)msg.obj);
					break;
				}
				// leave the coin view
				case 106:{
					backToView(coinView, payView);
					break;
				}
				// pay finished, obj holds the result code
				case 111:{
					hideProgress();
					// msg.obj must be an Integer; every poster in this class sends 0 for a normal
					// end and PAY_FAILED otherwise.
					payCode = (Integer)msg.obj;
					payed = true;
					if(payCode == 0){
						// Reads currSelected, so a result is expected only after a type was
						// chosen. A coin payment is deducted locally: 10 coins and a price of 650
						// leave 4.
						if(currSelected.typeID == PayPlatformType.XCOIN){
							order.setLeftCoin(order.getLeftCoin() - order.getPrice() / 100);
						}
						mHandler.sendEmptyMessage(108);
					}else{
						mHandler.sendEmptyMessage(109);
					}
					break;
				}
				// show success result
				case 108:{
					resultFailView.setVisibility(View.GONE);
					resultSucView.setVisibility(View.VISIBLE);
					payView.setVisibility(View.GONE);
					coinView.setVisibility(View.GONE);
					resultView.setVisibility(View.VISIBLE);
					break;
				}
				// show failure result
				case 109:{
					resultSucView.setVisibility(View.GONE);
					resultFailView.setVisibility(View.VISIBLE);
					payView.setVisibility(View.GONE);
					coinView.setVisibility(View.GONE);
					resultView.setVisibility(View.VISIBLE);
					break;
				}
				// notify the result receiver and close
				case 112:{
					Intent intent = new Intent();
					intent.putExtra("code", payCode);
					// The receiver gets the balance after any local deduction from case 111, not
					// the balance the order arrived with; none when onCreate failed before parsing.
					if(order != null){
						intent.putExtra("leftCoin", order.getLeftCoin());
					}
					intent.setAction("android.intent.action.PAY_RESULT_NOTIFY");
					// The component makes the broadcast explicit; the flag lets it reach a package
					// whose app is in the stopped state.
					intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					intent.setComponent(new ComponentName(SimplePayActivity.this,
			                  "com.xxx.sdk.receiver.PayResultReceiver"));
					SimplePayActivity.this.sendBroadcast(intent);
					
					// Called after the broadcast, so the receiver is told even though this screen
					// closes at once.
					finish();
					break;
				}
				// order created, hand it to the pay plugin
				case 110:{
					orderResult = (OrderResult)msg.obj;
					// Kept in a field because onActivityResult later reads the order id from its
					// result JSON.
					PayManager.getInstance().callPayPlugin(SimplePayActivity.this, orderResult);
					break;
				}
			}
		};
	};
	
	/**
	 * One shared listener is attached to all four slide animations.
	 */
	public void initAnimations(){
		animationListener = new XAnimationListener();
		leftin = AnimationUtils.loadAnimation(this,
				ResourceUtils.getResourceID(this,"R.anim.appear_to_left"));

		leftout = AnimationUtils.loadAnimation(this,
				ResourceUtils.getResourceID(this,"R.anim.disappear_to_left"));

		rightin = AnimationUtils.loadAnimation(this,
				ResourceUtils.getResourceID(this,"R.anim.appear_to_right"));

		rightout = AnimationUtils.loadAnimation(this,
				ResourceUtils.getResourceID(this,"R.anim.disappear_to_right"));
		
		leftin.setAnimationListener(animationListener);
		leftout.setAnimationListener(animationListener);
		rightin.setAnimationListener(animationListener);
		rightout.setAnimationListener(animationListener);
	}
	
	public void updateCurrSelectedPayType(PayTypeData payType){
		currSelected = payType;
		txtCurrPayType.setText(currSelected.name);
		// Stores the enum name so the next doGeneratePayTypeData can preselect the same type.
		StoreUtils.putString(SimplePayActivity.this, "LAST_PAY_KEY", currSelected.typeID.name());
	}
	
	private void doChoose(){
		PayListDialog dialog = new PayListDialog();
		dialog.setData(payTypeList);
		dialog.setOnSelectListener(new IPayTypeSelectListener() {
			@Override
			public void onSelect(PayTypeData payType) {
				updateCurrSelectedPayType(payType);
			}
		});
		// A choice from the dialog goes through updateCurrSelectedPayType, which both shows and
		// persists it.
		dialog.show(getFragmentManager(), "PayListDialog");
	}
	
	private void doPay(){
		if(null == currSelected){
			ResourceUtils.showTip(SimplePayActivity.this, "R.string.x_pay_select_tip");
			return;
		}
		
		if(null == order){
			Log.e("XSDK", "pay data is null");
			return;
		}
		
		// Alipay, WeChat and UnionPay show the progress dialog first; message 111 and onDestroy
		// hide it. Pay types without a case do nothing.
		switch(currSelected.typeID){
			case ALIPAY:{
				showProgress();
				PayManager.getInstance().payWithAlipay(this, order, 1, mHandler);
				break;
			}
			
			case WEIXIN:{
				showProgress();
				PayManager.getInstance().payWithWeixin(this, order, 1, mHandler);
				break;
			}
			
			case UNION:{
				showProgress();
				PayManager.getInstance().payWithUpmp(this, order, 1, mHandler);
				break;
			}
			
			// Coin payment starts no request here; it opens the coin view with the order, and
			// updateCoinView decides whether paying is possible.
			case XCOIN:{
				Message msg = new Message();
				msg.what = 105;
				msg.obj = order;
				mHandler.sendMessage(msg);
				break;
			}
		}
	}
	
	/**
	 * 
	 * 1. 将GridView Item宽度和间距换成dp<br>
	 * 2. 计算GridView的宽度和Item的宽度<br>
	 * 3. 将GridView的宽度设置给GridView<br>
	 * 4. 将GridView Item的宽度设置给GridView <br>
	 * 5. 设置GridView中Item的间距<br>
	 * 6. 设置GridView的显示列数<br>
	 */

	private void doScreenAdaptation(GridView grid){
		// One column per pay type. With 3 types and density 2.0, the grid width is 3 × (67 + 4) ×
		// 2 = 426 px and each column is 134 px.
		int gridview_num = payTypeList.size();// 列数

		int item_width = 67;// Item的宽度和间距,单位为dp
		int space = 4;

		// 将dp转为px:
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		int gridviewWidth = (int) (gridview_num * (item_width + space) * density);// 计算出GridView的宽度
		int itemWidth = (int) (item_width * density);// 计算出GridView Item的宽度

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
		grid.setLayoutParams(params);// 设置GridView的大小

		grid.setColumnWidth(itemWidth);// 给GridView的列宽Clumn_Width设置一个值
		grid.setHorizontalSpacing(3);// 给GridView的Item间距设置一个值
		grid.setStretchMode(GridView.NO_STRETCH);// 设置拉伸模式为不拉伸
		grid.setNumColumns(gridview_num);// 设置GridView的显示列数
	}
	
	/**
	 * Forward moves use the left-slide animations and backToView uses the right-slide ones, so
	 * going back looks like the reverse of going forward.
	 */
	private void goToView(View fromView, View toView){
		fromView.setVisibility(View.GONE);
		fromView.startAnimation(leftout);
		toView.setVisibility(View.VISIBLE);
		toView.startAnimation(leftin);
	}
	
	private void backToView(View fromView, View toView){
		fromView.setVisibility(View.GONE);
		fromView.startAnimation(rightout);
		toView.setVisibility(View.VISIBLE);
		toView.startAnimation(rightin);
	}
	
	/**
	 * Each row is pay type, drawable resource name and label string name; doGeneratePayTypeData
	 * resolves the names and keeps the row order in the list.
	 */
	public static Object[][] payTypes = {
		{
			PayPlatformType.WEIXIN, 
			"R.drawable.x_c_weixin",
			"R.string.x_pay_t_weixin"
		},
		{
			PayPlatformType.ALIPAY, 
			"R.drawable.x_c_zfb",
			"R.string.x_pay_t_alipay"
		},	
		{
			PayPlatformType.XCOIN,
			"R.drawable.x_c_xmpay",
			"R.string.x_pay_t_xcoin"
		}
	};
	
	private void doGeneratePayTypeData(){
		String lastType = StoreUtils.getString(SimplePayActivity.this, "LAST_PAY_KEY");
		PayTypeData lastPayTypeData = null;
		// Cleared before filling, so running the method again does not duplicate entries.
		if(null == payTypeList){
			payTypeList = new ArrayList<PayTypeData>();
		}
		payTypeList.clear();
		for(int i = 0; i < payTypes.length; i ++){
			// Each row has its own try, so a row that fails to resolve is skipped while the others
			// are still added.
			try{
				if(payTypes[i].length < 2){
					Log.w("XSDK", "pay type not valid in payTypes array.");
				}else{
					PayTypeData item = new PayTypeData((PayPlatformType)payTypes[i][0],ResourceUtils.getResourceID(SimplePayActivity.this, payTypes[i][1].toString())
							,ResourceUtils.getString(SimplePayActivity.this, payTypes[i][2].toString()));
					if(lastType != null && ((PayPlatformType)payTypes[i][0]).name().equals(lastType)){
						lastPayTypeData = item;
					}
					payTypeList.add(item);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// Prefers the type stored under LAST_PAY_KEY if it is still in the list, else the first
		// row. With an empty list nothing is selected and doPay shows the select tip.
		if(lastPayTypeData != null){
			updateCurrSelectedPayType(lastPayTypeData);
		}else{
			if(payTypeList.size() > 0){
				updateCurrSelectedPayType(payTypeList.get(0));
			}
		}
	}
	/**
	 * 接收微信之类的数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This request code marks the return from the H5 payment flow. Any other request code is
		// treated as a UnionPay result. Without the order result of case 110 (the activity was
		// recreated meanwhile) or with a malformed one, the payment ends with code 1.
		if(requestCode == 548620){
			try {
				// Reads the orderId field from the JSON result kept by message 110; a missing
				// result or field lands in the outer catch.
				JSONObject json = new JSONObject(orderResult.getResult());
				Map<String, String> param = new HashMap<String, String>();
				param.put("orderId", json.getString("orderId"));
				// The check-order request runs off the main thread; every outcome is posted as
				// message 111 and handled back on the handler's thread.
				GUtils.runInThread(new Runnable() {
					@Override
					public void run() {
						try {
							HttpClient.getInstance().post(Constants.getURL(Constants.FUC_CHECK_ORDER), param, new IHttpClientListener() {
								@Override
								public void onSuccess(String content) {
									android.util.Log.d("XSDK", "get order result:" + content);
									// Only a response body of exactly "SUCCESS" counts as paid;
									// any other body, a failed request or an exception gives
									// PAY_FAILED.
									if("SUCCESS".equals(content)){
										Message msg = new Message();
										msg.what = 111;
										msg.obj = 0;// 表示正常结束
										mHandler.sendMessage(msg);
									}else{
										Message msg = new Message();
										msg.what = 111;
										msg.obj = PayStateCode.PAY_FAILED;// 表示非正常结束
										mHandler.sendMessage(msg);
									}
								}
								@Override
								public void onFail() {
									Message msg = new Message();
									msg.what = 111;
									msg.obj = PayStateCode.PAY_FAILED;// 表示非正常结束
									mHandler.sendMessage(msg);
								}
							});
						} catch (Exception e) {
							Message msg = new Message();
							msg.what = 111;
							msg.obj = PayStateCode.PAY_FAILED;// 表示非正常结束
							mHandler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 111;
				msg.obj = PayStateCode.PAY_FAILED;// 表示非正常结束
				mHandler.sendMessage(msg);
			}
		}else{
			Log.d("XSDK", "onActivityResult:................");
			// Hands the returned intent to the UnionPay plugin registered with PayManager, which
			// handles its result.
			UnionPayPlugin unionPay = (UnionPayPlugin)PayManager.getInstance().getPayPlugin(PayPlatformType.UNION);
			unionPay.handlePayResult(data);
		}
	}

	@Override
	public void onBackPressed() {
		// After a result, back press closes with that result and clears the flag; before one, it
		// reports a cancel. Both paths close through message 112.
		if(payed){
			payed = false;
			mHandler.sendEmptyMessage(112);
		}else{
			payCode = PayStateCode.PAY_CANCEL;
			mHandler.sendEmptyMessage(112);
		}
	}
	private SimpleProgressDialog progressDialog;

	/**
	 * Any earlier dialog is dismissed first, so at most one progress dialog is held; a failure to
	 * show it is only logged and payment still starts.
	 */
	private void showProgress(){
		try {
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = new SimpleProgressDialog(this,ResourceUtils.getResourceID(this, "R.style.x_dialog_with_mask"));
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also called from onDestroy so a dialog still showing is dismissed when the activity goes
	 * away.
	 */
	private void hideProgress(){
		if(progressDialog != null){
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
