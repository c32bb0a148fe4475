/*
 * Shows a draggable floating button over a game Activity that expands into a menu for the user
 * center, the gift center and account switching. showFloatView first tears down any earlier window
 * through doDestroy, then rebuilds the views, window parameters and touch handling; hideFloatView
 * only tears down. One touch listener drives the shared state: isMoving separates drags from taps,
 * isOpenBigView tracks the expanded menu, and layoutParams holds the window position that drags
 * change and the delayed half-view check reads. The menu click handler uses the stored Activity to
 * open pages with the logged-in user's credentials.
 */
package com.xxx.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xxx.sdk.activities.GiftCenterActivity;
import com.xxx.sdk.activities.UserCenterActivity;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.ApkHelper;
import com.xxx.sdk.core.utils.DimenUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.SimpleUser;

public class FloatWindowService {
	private static FloatWindowService instance = null;

	private FloatWindowService() {
	};

	public static FloatWindowService getInstance() {
		if (instance == null) {
			instance = new FloatWindowService();
		}
		return instance;
	}

	// 正常和高亮时的透明度
	private static final int ALPHA_LIGHT = 255;
	/**
	 * Image alpha runs from 0 to 255: ALPHA_NORMAL dims the idle button, and ALPHA_LIGHT makes it
	 * fully opaque while it is dragged or expanded.
	 */
	private static final int ALPHA_NORMAL = 100;

	/**
	 * Both are null after doDestroy; layoutParams.x and y hold the window's current screen
	 * position.
	 */
	private WindowManager wm;
	private WindowManager.LayoutParams layoutParams;
	// 整体容器，包含 main_view_parent
	private RelativeLayout floatView;
	// 主浮窗容器，放在 floatView 中
	private RelativeLayout parentView;
	// 悬浮按钮
	private ImageButton btnFloatView;
	// 展示大的悬浮
	private RelativeLayout bigView;

	// 悬浮菜单
	private TextView menuUsercenter;
	private TextView menuGift;
	private TextView menuSwitchAccount;

	// 记录一次移动操作
	private boolean isMoving = false;
	// 是否是打开大窗口状态
	private boolean isOpenBigView = false;
	// 游戏Activity上下文
	private Activity context;

	/**
	 * The old window is removed before the new one is built, so this service has at most one
	 * floating view attached.
	 */
	public void showFloatView(Activity context) {
		doDestroy();
		createFloatView(context);
	}

	/**
	 * 隐藏悬浮按钮
	 */
	public void hideFloatView() {
		Log.d("XSDK", "hide float view...");
		doDestroy();
	}

	/**
	 * 创建悬浮按钮
	 */
	private void createFloatView(Activity context) {
		Log.d("XSDK", "createFloatView called");

		// 应用在后台时不显示悬浮窗
		if (ApkHelper.isBackground(context)) {
			Log.d("XSDK", "apk now running in background");
			return;
		}

		// Stored only after the background check, so a skipped call leaves context null from the
		// preceding doDestroy, and menu clicks are then ignored.
		this.context = context;

		// On the only path here, showFloatView has just run doDestroy, so these null checks pass
		// and every view is built fresh.
		if (floatView == null) {
			// 创建main_view_parent
			int viewID = ResourceUtils.getResourceID(
					context.getApplicationContext(), "R.layout.x_float_view");
			floatView = (RelativeLayout) View.inflate(
					context.getApplicationContext(), viewID, null);
		}

		// 获取主容器
		if (parentView == null) {
			parentView = (RelativeLayout) ResourceUtils.getViewByParent(
					floatView, "R.id.x_float_parent");
		}

		if (btnFloatView == null) {
			btnFloatView = (ImageButton) ResourceUtils.getViewByParent(
					floatView, "R.id.x_btn");
			int rID = ResourceUtils.getResourceID(
					context.getApplicationContext(), "R.drawable.x_contacticon");
			btnFloatView.setImageResource(rID);

			// Uses ApkHelper.setImageAlpha on API 16 and above, and the older
			// ImageView.setAlpha(int) below that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ApkHelper.setImageAlpha(btnFloatView, ALPHA_NORMAL);
			} else {
				btnFloatView.setAlpha(ALPHA_NORMAL);
			}

			// 将 main_view_parent 加入 WindowManager
			if (layoutParams == null) {
				wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				// 悬浮窗参数
				layoutParams = new WindowManager.LayoutParams();
				// The attached-dialog type with the game window's token places the floating window
				// over that Activity's window. The decor view must already be attached, or the
				// token is null and addView fails.
				layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
				IBinder windowToken = context.getWindow().getDecorView()
						.getWindowToken();
				layoutParams.token = windowToken;
				layoutParams.format = PixelFormat.RGBA_8888;

				// 不需要焦点，窗口外的触摸交给后面的窗口
				layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				// Top-left gravity makes x and y offsets from the screen's top-left corner, which
				// matches the raw touch coordinates used when dragging.
				layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				layoutParams.x = 0;
				layoutParams.y = 0;
				layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

				// something display in window
				floatView.setVisibility(View.VISIBLE);
				wm.addView(floatView, layoutParams);
			}

			// lastX and lastY keep the previous raw touch point, so each move shifts the window by
			// the change since the last event.
			btnFloatView.setOnTouchListener(new OnTouchListener() {
				int lastX;
				int lastY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isMoving = false;
						// 展示全信息
						showWholeView();
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						// While the menu is expanded, move events are returned unhandled and the
						// window stays where it is.
						if (isOpenBigView) { // 大窗口状态
							return false;
						}

						ApkHelper.setImageAlpha(btnFloatView, ALPHA_LIGHT);
						wm.updateViewLayout(floatView, layoutParams);

						// 获取相对屏幕的坐标，即以屏幕左上角为原点
						int xEnd = (int) event.getRawX();
						int yEnd = (int) event.getRawY();

						// Example: a touch moving from raw (100, 200) to (103, 204) adds 3 to
						// layoutParams.x and 4 to layoutParams.y.
						int xOffset = xEnd - lastX;
						int yOffset = yEnd - lastY;

						layoutParams.x += xOffset;
						layoutParams.y += yOffset;

						// 记录下当前移动位置
						lastX = xEnd;
						lastY = yEnd;

						// A squared step length above 20 marks a drag. Offsets 3 and 4 give 9 + 16
						// = 25, so isMoving becomes true; offsets 2 and 2 give 8, so it does not.
						if (Math.abs(xOffset * xOffset) + Math.abs(yOffset
								* yOffset) > 20)
							isMoving = true;
						break;
					case MotionEvent.ACTION_UP:
						if (isMoving) { // 当前拖动，结束后不做点击事件
							isMoving = false;
							ApkHelper.setImageAlpha(btnFloatView, ALPHA_NORMAL);
							// After a drag, halfFloatView schedules the edge tuck, and returning
							// false leaves the release unhandled so the tap toggle does not run.
							halfFloatView();
							return false;
						}

						// 切换大小窗口
						if (isOpenBigView) {
							// A release without a drag toggles the menu between expanded and
							// collapsed.
							switchSmallView();
						} else {
							switchBigView();
						}
						break;
					}

					return true;
				}
			});
		}

		// 初始化点击菜单
		initBigUI();
	}

	/**
	 * 初始化扩展后的界面
	 */
	private void initBigUI() {
		// 展开的时候才显示之类的信息
		bigView = (RelativeLayout) ResourceUtils.getViewByParent(floatView,
				"R.id.x_xmt_msg");
		// Runs on every createFloatView: it looks the views up again in the current floatView and
		// points all three menu items at the shared mClick listener.
		menuUsercenter = (TextView) ResourceUtils.getViewByParent(floatView,
				"R.id.x_xmt_title1");
		menuGift = (TextView) ResourceUtils.getViewByParent(floatView,
				"R.id.x_xmt_title2");
		menuSwitchAccount = (TextView) ResourceUtils.getViewByParent(floatView,
				"R.id.x_xmt_title3");

		menuUsercenter.setOnClickListener(mClick);
		menuGift.setOnClickListener(mClick);
		menuSwitchAccount.setOnClickListener(mClick);
	}

	/**
	 * 一段时间后显示一半效果
	 */
	private void halfFloatView() {
		// new Handler() binds to the calling thread's looper, here the UI thread that delivered
		// the touch. After 1500 ms the button is tucked only if it is still collapsed, the window
		// still exists, and x is 20 px or less.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// 当前位于左边界，并且没有展开，则需要延迟展示一半效果
				if (!isOpenBigView && layoutParams != null && layoutParams.x <= 20) {
					showHalfView();
				}
			}
		}, 1500);
	}

	/**
	 * 仅展示一半的效果
	 */
	private void showHalfView() {
		// Returns when the service has been torn down, because the margin needs the Activity's
		// resources.
		if (context == null) {
			return;
		}

		// Snaps the window to x = 0, then shifts parentView left by 25 dp inside it so part of the
		// button sits past the screen edge. At a density of 2 that is a margin of -50 px.
		layoutParams.x = 0;
		wm.updateViewLayout(floatView, layoutParams);

		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// 让悬浮窗左移一部分
		parentParams.setMargins(
				-DimenUtils.dp2px(context.getResources(), 25), 0, 0, 0);
		parentView.setLayoutParams(parentParams);
	}

	/**
	 * 展示全信息
	 */
	private void showWholeView() {
		// Sets parentView's margin back to 0 on every touch-down, which undoes the negative left
		// margin from showHalfView.
		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		parentParams.setMargins(0, 0, 0, 0);
		parentView.setLayoutParams(parentParams);
	}

	/**
	 * 切换大窗口状态
	 */
	private void switchBigView() {
		// Expanding shows bigView and makes the button fully opaque, and switchSmallView reverses
		// both. The null checks let these run after a teardown.
		isOpenBigView = true;
		if (bigView != null) {
			bigView.setVisibility(View.VISIBLE);
		}

		if (btnFloatView != null) {
			ApkHelper.setImageAlpha(btnFloatView, ALPHA_LIGHT);
		}
	}

	/**
	 * 切换小窗口状态
	 */
	private void switchSmallView() {
		isOpenBigView = false;
		if (bigView != null) {
			bigView.setVisibility(View.GONE);
		}

		if (btnFloatView != null) {
			ApkHelper.setImageAlpha(btnFloatView, ALPHA_NORMAL);
		}
	}

	/**
	 * Shared teardown for showFloatView and hideFloatView. It clears the window manager, layout
	 * parameters, container views and Activity, so the next createFloatView rebuilds them.
	 */
	private void doDestroy() {
		if (wm != null) {
			// 立即移除旧的悬浮窗
			try {
				if (floatView != null) {
					wm.removeViewImmediate(floatView);
				}
			} catch (Exception e) { // 移除失败时只打印异常
				e.printStackTrace();
			}
		}

		floatView = null;
		parentView = null;
		btnFloatView = null;
		layoutParams = null;
		bigView = null;
		// 不再持有游戏Activity
		wm = null;
		context = null;
	}

	/**
	 * 点击事件
	 */
	private OnClickListener mClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks that arrive after doDestroy find context null and do nothing.
			if (context == null) {
				Log.e("XSDK", "context is null.");
				return;
			}

			// Menu items are matched by identity against the views found in initBigUI.
			if (v == menuUsercenter) {
				// 打开用户中心
				SimpleUser user = DataManager.getInstance()
						.getCurrLoginedUser();
				if (user == null) {
					ResourceUtils.showTip(context, "R.string.x_need_login");
					return;
				}

				// 获取用户中心地址
				String url = Constants.getURL(Constants.FUC_USER_CENTER);

				String gameId = SdkManager.getInstance().getSdkConfig()
						.getGameCfg().getAppId();
				String appKey = SdkManager.getInstance().getSdkConfig()
						.getGameCfg().getAppKey();
				String uid = user.getId();
				String token = user.getToken();

				// The query carries gameId and appKey from the SDK game config, plus uid and token
				// from the logged-in user. The user center alone adds fromPlatform=1, as in
				// base?gameId=G&uid=U&token=T&appKey=K&fromPlatform=1.
				StringBuilder sb = new StringBuilder();
				sb.append("?").append("gameId=").append(gameId).append("&uid=")
						.append(uid).append("&token=").append(token)
						.append("&appKey=").append(appKey)
						.append("&fromPlatform=1");

				url += sb.toString();
				// 只记录不带参数的地址，避免令牌写入日志
				Log.d("XSDK", "user center url:" + url.substring(0, url.indexOf('?')));

				// 激活用户中心页面
				String title = ResourceUtils.getString(context,
						"R.string.x_usercenter");

				Intent intent = new Intent(context, UserCenterActivity.class);
				// NEW_TASK lets the page start from this context. CLEAR_TOP reuses an existing
				// instance of the page in the task and closes any Activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("title", title);
				intent.putExtra("url", url);
				context.startActivity(intent);
			} else if (v == menuGift) {
				// 需要已登录用户
				SimpleUser user = DataManager.getInstance()
						.getCurrLoginedUser();
				if (user == null) {
					ResourceUtils.showTip(context, "R.string.x_need_login");
					return;
				}

				// 打开礼包页面
				String url = Constants.getURL(Constants.FUC_GIFT_CENTER);
				String gameId = SdkManager.getInstance().getSdkConfig()
						.getGameCfg().getAppId();
				String appKey = SdkManager.getInstance().getSdkConfig()
						.getGameCfg().getAppKey();
				String uid = user.getId();
				String token = user.getToken();

				StringBuilder sb = new StringBuilder();
				// Same parameters as the user center link, but without fromPlatform.
				sb.append("?").append("gameId=").append(gameId).append("&uid=")
						.append(uid).append("&token=").append(token)
						.append("&appKey=").append(appKey);

				url += sb.toString();
				// 只记录不带参数的地址，避免令牌写入日志
				Log.d("XSDK", "gift center url:" + url.substring(0, url.indexOf('?')));

				// 激活礼包页面
				String title = ResourceUtils.getString(context,
						"R.string.x_giftcenter");

				Intent intent = new Intent(context, GiftCenterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("title", title);
				intent.putExtra("url", url);
				context.startActivity(intent);
			} else if (v == menuSwitchAccount) {
				// 切换账号
				SdkManager.getInstance().switchAccount();
			}
		}
	};
}
