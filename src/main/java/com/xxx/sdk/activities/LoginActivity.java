/*
 * Runs the SDK's account screen. A single layout holds several panels: login, username and phone
 * registration, password recovery, phone binding and the real-name check. The panel in front is
 * named by view_resource and changed by viewSet and viewBack, which are driven by messages posted
 * to MyHandler. At start-up the screen either opens the real-name panel at once, when launched
 * from payment, or asks for storage permission and opens the login panel whichever way that
 * request ends. Each submit button calls LoginManager with a listener whose callbacks switch back
 * to the UI thread and store the account in the login fields. Several flows then end in
 * closeLoginActivity, which either asks for real-name details or reports success to SdkManager and
 * finishes.
 */
package com.xxx.sdk.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xxx.sdk.constants.ServerStateCode;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.permission.PermissionFail;
import com.xxx.sdk.core.permission.PermissionGen;
import com.xxx.sdk.core.permission.PermissionSuccess;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.ISDKRegisterOnekeyListener;
import com.xxx.sdk.pay.PayPlugin;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.LoginManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalTimer;
import com.xxx.sdk.widgets.ExtendEditText;
import com.xxx.sdk.widgets.ExtendTextView;
import com.xxx.sdk.widgets.UserListDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Every panel lives in the one layout passed to setContentView, so moving between screens only
 * changes visibility and animations; the activity itself is never restarted. The login fields,
 * fromPay and view_resource are shared by all the flows, so a value set in one flow is still there
 * when a later flow reads it.
 */
public class LoginActivity extends Activity {
    /**
     * The request code links reqPermissions to the two methods below, which carry the
     * PermissionSuccess and PermissionFail annotations with this same code; PermissionGen finds
     * them by that code.
     */
    private static final int REQUEST_CODE_PM_STORE = 10001;
    /**
     * Length in seconds of the countdown that keeps an SMS-code button disabled after a code has
     * been requested; it is passed to GlobalTimer.delayRun.
     */
    private static final int SMS_DELAY_SECS = 60;
    /**
     * Keys that name the three SMS countdown tasks inside GlobalTimer; onDestroy removes the tasks
     * by these same keys, so a key used in delayRun must be one of these for its countdown to be
     * removed.
     */
    private static final String TKEY_FIND_PWD = "reg_find_pwd";
    private static final String TKEY_REG = "reg_phone";
    private static final String TKEY_BIND = "reg_bind";
    /**
     * Turns posted message codes into panel changes on the main thread. It holds the activity
     * through a WeakReference, so a message still queued after the activity is gone does not keep
     * the activity in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<LoginActivity> mActivity;

        public MyHandler(LoginActivity activity) {
            mActivity = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped and no view is
            // touched.
            LoginActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            super.handleMessage(msg);
            // SET_ codes move forward with the left-sliding animations of viewSet, and BACK_ codes
            // move backward with the right-sliding animations of viewBack. INIT_ codes only make a
            // panel visible, without hiding the current one.
            switch (msg.what) {
            case HANDLER_KEY.INIT_LOGIN: // log view
                activity.startLogin();
                break;
            case HANDLER_KEY.BACK_LOGIN_VIEW: // log view back
                activity.viewBack(LAYOUT_KEY.x_login_view);
                break;
            case HANDLER_KEY.SET_REGISTER_PHONE_VIEW: // register view    usernam倒手机号
                activity.viewSet(LAYOUT_KEY.x_register_phone_view);
                break;
            case HANDLER_KEY.SET_REGISTER_USER_VIEW: // regsiter view     手机号倒usernam
                activity.viewSet(LAYOUT_KEY.x_register_user_view);
                break;
            case HANDLER_KEY.SET_FINDPWD_SELECT_VIEW: // find pwd view
                activity.viewSet(LAYOUT_KEY.x_findpwd_select_view);
                break;
            case HANDLER_KEY.SET_FINDPWD_HELP_VIEW: // find pwd help view
                activity.viewSet(LAYOUT_KEY.x_findpwd_help_view);
                break;
            case HANDLER_KEY.SET_FINDPWD_PHONE_VIEWONE: // find pwd phone one view
                activity.viewSet(LAYOUT_KEY.x_findpwd_phone_viewone);
                break;
            case HANDLER_KEY.SET_FINDPWD_PHONE_VIEWTWO: // find pwd phone two view
                activity.viewSet(LAYOUT_KEY.x_findpwd_phone_viewtwo);
                break;
            case HANDLER_KEY.SET_BINDPHONE_VIEW: // bind phone view
                activity.viewSet(LAYOUT_KEY.x_bindphone_view);
                break;
            case HANDLER_KEY.SET_REALNAME_AUTH: // real name authentication view
                // viewSet hides the current panel and slides the real-name panel in. startRealName
                // then sets view_resource again and applies a transition override.
                activity.viewSet(LAYOUT_KEY.x_realname_auth);
                activity.startRealName();
                break;
            case HANDLER_KEY.BACK_FINDPWD_SELECT_VIEW: // back to find pwd select view
                activity.viewBack(LAYOUT_KEY.x_findpwd_select_view);
                break;
            // This code leads to the same recovery-select panel as BACK_FINDPWD_SELECT_VIEW.
            case HANDLER_KEY.BACK_FINDPWD_ONE_VIEW: // back to find pwd select view
                activity.viewBack(LAYOUT_KEY.x_findpwd_select_view);
                break;
            case HANDLER_KEY.INIT_REALNAME_AUTH: // real name authentication
                activity.startRealName();
                break;

            default:
                break;
            }
        }
    }

    private ContentObserver contentObserver;

    /**
     * A snapshot of the most recently logged-in or registered account, written only by
     * saveLoginInfo. closeLoginActivity, the real-name close button and the bind and real-name
     * requests read it later; loginTypeName is "1" for a username account and "2" for a phone
     * account.
     */
    private String loginId;
    private String loginName;
    private String loginToken;
    private String loginPwd;
    private String loginTypeName;
    private String time;

    /**
     * left_in and left_out are used for forward moves, and right_in and right_out for backward
     * moves. All four are loaded in initAni and share animationListener.
     */
    private Animation left_in, left_out, right_in, right_out;

    private ExtendEditText x_register_name, x_register_pwd;
    private ExtendEditText x_register_phone_number, x_register_phone_pwd,
            x_register_phone_code;
    private ExtendEditText x_login_username, x_login_userpwd;
    private ExtendEditText x_realname_name, x_realname_identify;
    /**
     * The handler is created here and created again in onCreate; every panel change goes through
     * it, so each change runs as a separate message on the main looper.
     */
    private MyHandler handler = new MyHandler(this);
    private ImageView x_login_showpwdImg;
    private ExtendEditText x_findpwd_phone_pwd;
    private ExtendEditText x_findpwd_phone_code;
    private ExtendEditText x_findpwd_phone_num;
    // 记录当前显示的界面，用来刷新显示使用
    private String view_resource;
    /**
     * While any panel animation is running, SdkManager is told that touches are not allowed, and
     * they are allowed again when the animation ends. Every animation built in initAni reports to
     * this listener.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            SdkManager.getInstance().setCan_touch(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            SdkManager.getInstance().setCan_touch(true);
        }
    };
    private ExtendEditText x_bindphone_phonenum;
    private ExtendEditText x_bind_phone_code;
    /**
     * These flags tell whether each password field currently shows plain text. The two
     * registration fields start visible, matching the transformation set in initRegister, while
     * the login field starts hidden because showLoginPwd defaults to false.
     */
    private boolean showRegPhonePwd = true;
    private boolean showRegUserPwd = true;
    private boolean showLoginPwd;
    private boolean showFindPwd = true;

    /**
     * 界面初始化
     */
    private void initView() {
        initAni();
        initLogin();
        initFindPwd();
        initRegister();
        initBindPhone();
        initRealName();
    }

    /**
     * True when the screen was opened from the payment flow only to collect real-name details.
     * doRealName and the real-name close button read it to report back to PayPlugin instead of
     * finishing a login.
     */
    private boolean fromPay = false;

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because the window is
        // decorated when content is first added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 保持常亮的屏幕
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Orientation comes from the SDK-wide setting, so this screen turns the same way as the
        // host game; both branches still follow the sensor within that orientation.
        if (SdkManager.getInstance().isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(ResourceUtils.getResourceID(this,
                "R.layout.x_user_login"));

        initView();

        // A new handler replaces the one built by the field initializer; both hold a weak link to
        // this same activity, and later messages go through the new one.
        handler = new MyHandler(this);

        // 是否从支付流程打开真名认证页面
        fromPay = getIntent().getBooleanExtra("fromPay", false);
        // Payment launches go straight to the real-name panel and skip the permission request and
        // the login panel entirely. All other launches reach the login panel only after the
        // permission callbacks run.
        if (fromPay) {
            startRealName();
        }
        else {
            reqPermissions(REQUEST_CODE_PM_STORE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // Hands the result to PermissionGen, which calls the method carrying the annotation whose
        // requestCode matches.
        PermissionGen.onRequestPermissionsResult(this, requestCode,
                permissions, grantResults);
    }

    /**
     * Used with REQUEST_CODE_PM_STORE from onCreate; the outcome arrives through
     * onRequestPermissionsResult.
     */
    public void reqPermissions(int requestCode, String... permissions) {
        PermissionGen.with(this).addRequestCode(requestCode)
                .permissions(permissions).request();
    }

    @PermissionSuccess(requestCode = REQUEST_CODE_PM_STORE)
    public void permissionSuccessOnStore() {
        Log.d("XSDK", "storage permission request success");
        // The login panel is opened through the handler rather than directly, so it is drawn on a
        // later pass of the main loop.
        handler.sendEmptyMessage(HANDLER_KEY.INIT_LOGIN);
    }

    @PermissionFail(requestCode = REQUEST_CODE_PM_STORE)
    public void permissionFailOnStore() {
        Log.d("XSDK", "storage permission request failed");
        Toast.makeText(this,ResourceUtils.getString(this,
                "R.string.x_pm_store_tip") , Toast.LENGTH_SHORT).show();
        // A refused permission still leads to the login panel; the user only sees a short notice
        // first.
        handler.sendEmptyMessage(HANDLER_KEY.INIT_LOGIN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the SDK's operating flag, stops any SMS countdowns still running so their
        // callbacks no longer update buttons on this screen, and dismisses a progress dialog left
        // open by an unfinished request.
        SdkManager.getInstance().setOperating(false);
        GlobalTimer.getInstance().remove(TKEY_REG);
        GlobalTimer.getInstance().remove(TKEY_BIND);
        GlobalTimer.getInstance().remove(TKEY_FIND_PWD);
        SdkManager.getInstance().hideProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes forward, the login fields are refilled from the last stored
        // account, so an account saved elsewhere in the SDK shows up here.
        SimpleUser user = DataManager.getInstance().getLastLoginedUser(
                LoginActivity.this);
        updateCurrSelectedUser(user);
    }

    /**
     * A null user hides the account-list button and leaves the fields as they are. For a non-null
     * user, an empty username or password clears that field, and any other value fills it.
     */
    private void updateCurrSelectedUser(SimpleUser user) {
        if (user != null) {
            x_login_accountlist_img.setVisibility(View.VISIBLE);
            String lastUsername = user.getUsername();
            Log.d("XSDK", "the lastUsername is " + lastUsername);
            if (!TextUtils.isEmpty(lastUsername)) {
                x_login_username.setText(lastUsername);
            }
            else {
                x_login_username.setText("");
            }
            if (TextUtils.isEmpty(user.getPassword())) {
                x_login_userpwd.setText("");
            }
            else {
                x_login_userpwd.setText(user.getPassword());
            }
        }
        else {
            x_login_accountlist_img.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed only to SdkManager; Activity.onActivityResult is not called here.
        SdkManager.getInstance().onActivityResult(requestCode, resultCode,
                data);
    }

    /**
     * 退出登陆
     */
    public void closeLoginActivity() {
        // Until real-name status is set, the account snapshot is stored as the current user and
        // the real-name panel is shown. Success is reported only after that. Once status is set,
        // the snapshot goes to loginSucCallBack and the activity closes with the right-sliding
        // transition. doRealName sets the status before calling here, so a second call takes the
        // success branch.
        if (!SdkManager.getInstance().isRealnameAuth()) {
            DataManager.getInstance().setCurrLoginedUser(loginId, loginTypeName,
                    loginName, loginPwd, loginToken);
            handler.sendEmptyMessage(HANDLER_KEY.SET_REALNAME_AUTH);
        }
        else {
            // 真名认证成功
            ResourceUtils.showTip(this, "R.string.x_login_suc");
            SdkManager.getInstance().loginSucCallBack(loginId, loginTypeName,
                    loginName, loginPwd, loginToken, time);
            finish();
            overridePendingTransition(ResourceUtils.getResourceID(this,
                    LAYOUT_KEY.anim_appear_to_right),
                    ResourceUtils.getResourceID(this,
                            LAYOUT_KEY.anim_disappear_to_right));
        }

    }

    private LinearLayout x_login_accountlist_img;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch-down outside the focused text field, the keyboard is hidden and the clear
        // icons of both login fields are hidden. The event is still passed on unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                x_login_userpwd.setClearDrawableVisible(false);
                x_login_username.setClearDrawableVisible(false);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // This runs when no view in the window consumed the event.
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an ExtendEditText and the touch falls outside its
     * bounds. For example, a field at window position (100, 200) that is 300 by 50 covers x 100 to
     * 400 and y 200 to 250, so a touch at (50, 220) returns true and (150, 220) returns false.
     * Touches exactly on an edge count as outside, because the bounds checks are strict.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof ExtendEditText)) {
            int[] leftTop = {
                    0, 0
            };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0],
                    top = leftTop[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            }
            else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // do nothing on the real name auth view
        if (view_resource.equals(LAYOUT_KEY.x_realname_auth)) {
            return;
        }
        if (view_resource.equals(LAYOUT_KEY.x_login_view)) {
            finish();
            overridePendingTransition(ResourceUtils.getResourceID(this,
                    LAYOUT_KEY.anim_appear_to_right),
                    ResourceUtils.getResourceID(this,
                            LAYOUT_KEY.anim_disappear_to_right));
        }
        else if (view_resource.equals(LAYOUT_KEY.x_bindphone_view)) {
            closeLoginActivity();
        }
        else {
            handler.sendEmptyMessage(HANDLER_KEY.BACK_LOGIN_VIEW);
        }
    }

    /**
     * 打开登陆
     */
    public void startLogin() {
        // Makes the login panel visible and records it as current; no other panel is hidden, so
        // this relies on the start-up state of the layout.
        view_resource = LAYOUT_KEY.x_login_view;
        findViewById(ResourceUtils.getResourceID(this, view_resource))
                .setVisibility(View.VISIBLE);
        overridePendingTransition(ResourceUtils.getResourceID(this,
                LAYOUT_KEY.anim_appear_to_left), ResourceUtils.getResourceID(
                this, LAYOUT_KEY.anim_disappear_to_left));
    }

    /**
     * 打开真名认证
     */
    public void startRealName() {
        // Like startLogin, this only makes the panel visible and records it. When called from the
        // SET_REALNAME_AUTH message, viewSet has already hidden the previous panel.
        view_resource = LAYOUT_KEY.x_realname_auth;
        findViewById(ResourceUtils.getResourceID(this, view_resource))
                .setVisibility(View.VISIBLE);
        overridePendingTransition(ResourceUtils.getResourceID(this,
                LAYOUT_KEY.anim_appear_to_left), ResourceUtils.getResourceID(
                this, LAYOUT_KEY.anim_disappear_to_left));
    }

    /**
     * 手机号绑定
     */
    private void doBindPhone() {
        // Sends the typed phone number and SMS code together with the stored loginTypeName and
        // loginName. On failure the phone field is cleared and the user stays on the panel. On
        // success the account type changes to "2" and closeLoginActivity decides what comes next.
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().bindPhone(
                x_bindphone_phonenum.getText().toString(),
                x_bind_phone_code.getText().toString(), loginTypeName,
                loginName, new ISDKListener() {
                    @Override
                    public void onFailed(int code) {
                        Log.d("XSDK", "phone bind fail:code=" + code);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this,
                                        "R.string.x_bind_fail");
                                x_bindphone_phonenum.setText("");
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        Log.d("XSDK", "phone bind success");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                // 绑定成功，更新用户登录类型：1-用户名登录，2-手机号登录
                                saveLoginInfo(loginId, "2",
                                        loginName, loginPwd, loginToken,
                                        time);
                                ResourceUtils.showTip(LoginActivity.this,
                                        "R.string.x_bind_suc");
                                closeLoginActivity();
                            }
                        });
                    }
                });
    }

    /**
     * 选择快速登陆的用户
     */
    private void doChoose() {
        // Lists the stored accounts, leaving out those from the SDK, in a dialog. When the dialog
        // reports a null choice, the last stored account is loaded again, so the fields fall back
        // to it or are left as they are.
        List<SimpleUser> users = DataManager.getInstance()
                .getAllLoginedUsersWithoutSdk(this);
        UserListDialog dialog = new UserListDialog(users,
                new UserListDialog.UserAccountChangedListener() {
                    @Override
                    public void onUserChanged(SimpleUser user) {
                        if (user == null) {
                            user = DataManager.getInstance().getLastLoginedUser(
                                    LoginActivity.this);
                        }
                        updateCurrSelectedUser(user);
                    }
                });
        dialog.show(getFragmentManager(), "UserListDialog");
    }

    /**
     * 验证找回密码的手机号
     */
    private void doFindPwdVerify(final Button btn) {
        // Asks the server to check the phone number before a code is sent. On success, the
        // countdown starts, a code is requested and the second recovery panel opens. On failure,
        // the number is cleared.
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().registerVerify(
                x_findpwd_phone_num.getText().toString(), new ISDKListener() {
                    @Override
                    public void onFailed(int code) {
                        Log.d("XSDK", "phone verify fail:code=" + code);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this,
                                        "R.string.x_verify_fail");
                                x_findpwd_phone_num.setText("");
                                // 验证失败
                                handler.sendEmptyMessage(HANDLER_KEY.SET_REGISTER_PHONE_VIEW);
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        Log.d("XSDK", "phone verify success");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                // Starts the 60-second countdown under TKEY_FIND_PWD. Each tick
                                // writes the seconds left into the button text using the
                                // x_left_secs format, and when it ends the button is enabled again
                                // with its original label. All button updates are posted to the UI
                                // thread, because the timer calls back from outside it.
                                GlobalTimer.getInstance().delayRun(
                                        TKEY_FIND_PWD, SMS_DELAY_SECS,
                                        new GlobalTimer.TTimerRunnable() {

                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        btn.setEnabled(true);
                                                        btn.setText(ResourceUtils.getString(LoginActivity.this,"R.string.x_findpwd_phone_getcode_go"));
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onLeftTimeChanged(
                                                    final GlobalTimer.TDelayTask task) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        btn.setText(String
                                                                .format(ResourceUtils.getString(
                                                                                LoginActivity.this,
                                                                                "R.string.x_left_secs"),
                                                                        task.leftSecs));
                                                    }
                                                });
                                            }
                                        });
                                // The code request is sent after the countdown is set up, and the
                                // button is disabled last, so a second tap cannot arrive while the
                                // request is being sent.
                                SdkManager.getInstance().reqSmsCode(
                                        x_findpwd_phone_num.getText()
                                                .toString());
                                handler.sendEmptyMessage(HANDLER_KEY.SET_FINDPWD_PHONE_VIEWTWO);
                                btn.setEnabled(false);
                            }
                        });
                    }
                });
    }

    /**
     * 提交忘记密码
     * 
     * @param phone_number
     * @param pri_code
     * @param code
     * @param tipkeySuc
     *            字符串id
     * @param tipkeyFail
     *            字符串id
     */
    private void doForgetPwd(String phone_number, String pri_code, String code,
            final String tipkeySuc, final String tipkeyFail) {
        // Submits the phone number, new password and SMS code. The server result is shown using
        // whichever of the two string keys the caller passed. Failure clears the code and password
        // fields; success returns to the login panel, and nothing is stored in the login snapshot.
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().forgetPwd(phone_number, pri_code, code,
                new ISDKLoginListener() {
                    @Override
                    public void onFailed(int code, String msg) {
                        Log.d("XSDK", "phone register fail:code=" + code);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this,
                                        tipkeyFail);
                                x_findpwd_phone_code.setText("");
                                x_findpwd_phone_pwd.setText("");
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String id, String token,
                            String validtime) {
                        Log.d("XSDK", "phone find pwd success");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this,
                                        tipkeySuc);
                                // 重置成功，回到登录界面
                                handler.sendEmptyMessage(HANDLER_KEY.BACK_LOGIN_VIEW);
                            }
                        });
                    }
                });
    }

    /**
     * 登陆
     */
    private void doLogin() {
        final String username = x_login_username.getText().toString();
        final String password = x_login_userpwd.getText().toString();
        // An empty username or password stops here with a notice, and no request is sent;
        // whitespace counts as content, because TextUtils.isEmpty only checks length.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ResourceUtils.showTip(this, "R.string.x_register_invalid_name_tip");
            return;
        }
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().login(this, username, password,
                new ISDKLoginListener() {

                    @Override
                    public void onFailed(final int code, final String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("XSDK", "login failed");
                                SdkManager.getInstance().hideProgress();
                                Toast.makeText(LoginActivity.this, msg,
                                        Toast.LENGTH_SHORT).show();
                                // The server's message is shown to the user and also passed to the
                                // SDK's failure callback; the activity stays open so another
                                // attempt can be made.
                                SdkManager.getInstance().loginFailCallBack(code,
                                        msg);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String id, final String token,
                            final String validtime) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("XSDK", "login success");
                                SdkManager.getInstance().hideProgress();
                                // 通过账户登录
                                saveLoginInfo(id, "1",
                                        username, password, token,
                                        validtime);
                                closeLoginActivity();
                            }
                        });
                    }
                });
    }

    /**
     * 真名认证
     */
    private void doRealName() {
        // Sends the typed name and ID number with the stored account type and name. Both results
        // reset fromPay, so a second call takes the login-flow path.
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().auth(
                x_realname_name.getText().toString(),
                x_realname_identify.getText().toString(), loginTypeName,
                loginName, new ISDKListener() {
                    @Override
                    public void onFailed(int code) {
                        Log.d("XSDK", "real name auth failed");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this,
                                        "R.string.x_realname_auth_fail");
                                // 从支付打开时，认证失败通知支付插件
                                if (fromPay) {
                                    fromPay = false;
                                    PayPlugin.getInstance().onRealNameFailed();
                                    LinearLayout oldview = (LinearLayout) findViewById(ResourceUtils
                                            .getResourceID(
                                                    LoginActivity.this,
                                                    view_resource));
                                    oldview.startAnimation(left_out);
                                    finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        Log.d("XSDK", "real name auth suc");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The status is set before closeLoginActivity is called, so that
                                // method takes its success branch instead of showing this panel
                                // again. On the payment path, PayPlugin is told only after finish
                                // has been requested.
                                SdkManager.getInstance().setRealnameAuth(true);
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this,
                                        "R.string.x_realname_auth_suc");
                                // 真名认证成功走支付
                                if (fromPay) {
                                    fromPay = false;
                                    LinearLayout oldview = (LinearLayout) findViewById(ResourceUtils
                                            .getResourceID(
                                                    LoginActivity.this,
                                                    view_resource));
                                    oldview.startAnimation(left_out);
                                    finish();
                                    PayPlugin.getInstance().onRealNameSuccess();
                                }
                                else {
                                    closeLoginActivity();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 注册账户
     * 
     * @param username
     * @param password
     * @param isfast
     *            是否一键注册
     */
    private void doRegister(final String username, final String password,
            final boolean isfast) {
        // One-tap registration sends no username or password; the server creates the account and
        // returns a name and password. A username registration checks its input first and then
        // continues to phone binding instead of finishing.
        if (isfast) {
            SdkManager.getInstance().showProgress(this, true);
            LoginManager.getInstance().registerOnekey(this, "",
                    new ISDKRegisterOnekeyListener() {
                        @Override
                        public void onFailed(int code) {
                            Log.d("XSDK", "username register failed code="
                                    + code);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SdkManager.getInstance().hideProgress();
                                    ResourceUtils.showTip(LoginActivity.this,
                                            "R.string.x_fastlogin_accout_fail");
                                    x_register_name.setText("");
                                    x_register_pwd.setText("");
                                }
                            });
                        }

                        @Override
                        public void onSuccess(final String id,
                                final String name, final String token,
                                final String loginName,
                                final String password,
                                final String validtime) {
                            Log.d("XSDK", "username register success");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SdkManager.getInstance().hideProgress();
                                    Log.d("XSDK", "onekey register:" + id);
                                    // 进入游戏
                                    saveLoginInfo(id,
                                            "1", name,
                                            password, token,
                                            validtime);
                                    // Shows the generated account name and password on screen
                                    // right away, so the user can note them down.
                                    StringBuffer sb = new StringBuffer();
                                    sb.append(
                                            ResourceUtils.getString(
                                                    LoginActivity.this,
                                                    "R.string.x_fastlogin_accout"))
                                            .append(name)
                                            .append("\n")
                                            .append(ResourceUtils.getString(
                                                    LoginActivity.this,
                                                    "R.string.x_fastlogin_pwd"))
                                            .append(password);
                                    Toast.makeText(LoginActivity.this,
                                            sb.toString(), Toast.LENGTH_SHORT)
                                            .show();
                                    // Three labelled lines are handed to
                                    // GUtils.saveAllOnekeyRegisterInfo: the game title, taken from
                                    // the host app's app_name string, then the account name, then
                                    // the password.
                                    ArrayList<String> data = new ArrayList<String>();
                                    data.add(ResourceUtils
                                            .getString(
                                                    LoginActivity.this,
                                                    "R.string.x_fastlogin_game")
                                            + ResourceUtils.getString(
                                                    SdkManager.getInstance()
                                                            .getContext(),
                                                    "R.string.app_name"));
                                    data.add(ResourceUtils.getString(
                                            LoginActivity.this,
                                            "R.string.x_fastlogin_accout")
                                            + name);
                                    data.add(ResourceUtils.getString(
                                            LoginActivity.this,
                                            "R.string.x_fastlogin_pwd")
                                            + password);
                                    GUtils.saveAllOnekeyRegisterInfo(
                                            LoginActivity.this, data);
                                    // loginId and loginToken were set by saveLoginInfo just above.
                                    // Inside this callback, loginName, password and validtime are
                                    // the callback's own parameters, which shadow the activity
                                    // fields of the same names, so the name passed here is the
                                    // server's loginName value and not the stored name.
                                    SdkManager.getInstance().loginSucCallBack(
                                            loginId, loginTypeName, loginName,
                                            password, loginToken, validtime);
                                    finish();
                                    overridePendingTransition(
                                            ResourceUtils.getResourceID(
                                                    LoginActivity.this,
                                                    LAYOUT_KEY.anim_appear_to_right),
                                            ResourceUtils.getResourceID(
                                                    LoginActivity.this,
                                                    LAYOUT_KEY.anim_disappear_to_right));
                                }
                            });
                        }
                    });
        }
        else {
            // An empty username or password stops the request with a notice; the one-tap branch
            // never reaches this check.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                Toast.makeText(
                        LoginActivity.this,ResourceUtils.getString(LoginActivity.this,"R.string.x_register_invalid_name_tip"), Toast.LENGTH_SHORT)
                        .show();

                return;
            }
            SdkManager.getInstance().showProgress(this, true);
            // Registration by username uses the REGISTER_USER mode with an empty code. Failures
            // show the server's message and clear both fields.
            LoginManager.getInstance().register(this, ServerStateCode.REGISTER_USER,
                    username, password, "", new ISDKLoginListener() {
                        @Override
                        public void onFailed(final int code, final String msg) {
                            Log.d("XSDK", "username register failed code="
                                    + code);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SdkManager.getInstance().hideProgress();
                                    ResourceUtils.showTip(LoginActivity.this,
                                            msg);
                                    x_register_name.setText("");
                                    x_register_pwd.setText("");
                                }
                            });
                        }

                        @Override
                        public void onSuccess(final String id,
                                final String token, final String validtime) {
                            Log.d("XSDK", "username register success");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SdkManager.getInstance().hideProgress();
                                    // 通过账户注册
                                    saveLoginInfo(id, "1",
                                            username, password,
                                            token, validtime);
                                    // 绑定手机需要当前用户
                                    DataManager.getInstance().setCurrLoginedUser(id, "1",
                                            username, password, token);
                                    // 注册成功
                                    ResourceUtils.showTip(LoginActivity.this,
                                            "R.string.x_register_suc");
                                    // The next step is phone binding; from there, the close button
                                    // or back calls closeLoginActivity with this account.
                                    handler.sendEmptyMessage(HANDLER_KEY.SET_BINDPHONE_VIEW);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * 手机号注册
     * 
     * @param phone_number
     * @param pri_code
     * @param code
     * @param tipkeySuc
     *            字符串id
     * @param tipkeyFail
     *            字符串id
     */
    private void doRegisterPhone(final String phone_number,
            final String pri_code, String code, final String tipkeySuc,
            final String tipkeyFail) {
        // The second argument carries the typed password, and the third carries the SMS code. The
        // account is saved as type "2" with a null password and the phone number as its name, and
        // then closeLoginActivity runs.
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().register(this, ServerStateCode.REGISTER_PHONE,
                phone_number, pri_code, code, new ISDKLoginListener() {
                    @Override
                    public void onFailed(int code, final String msg) {
                        Log.d("XSDK", "phone register fail:code=" + code);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this, msg);
                                x_register_phone_code.setText("");
                                x_register_phone_pwd.setText("");
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String id, final String token,
                            final String validtime) {
                        Log.d("XSDK", "phone register success");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                // 通过手机号注册
                                saveLoginInfo(id, "2",
                                        phone_number, null, token,
                                        validtime);
                                ResourceUtils.showTip(LoginActivity.this,
                                        tipkeySuc);
                                closeLoginActivity();

                            }
                        });
                    }
                });
    }

    /**
     * The animation ids come from LAYOUT_KEY names resolved through ResourceUtils, so they must
     * exist in the host's resources; all four share one listener.
     */
    private void initAni() {
        left_in = AnimationUtils.loadAnimation(this,
                ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_appear_to_left));
        left_out = AnimationUtils.loadAnimation(this,
                ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_disappear_to_left));
        right_in = AnimationUtils.loadAnimation(this,
                ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_appear_to_right));
        right_out = AnimationUtils.loadAnimation(this,
                ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_disappear_to_right));
        left_in.setAnimationListener(animationListener);
        left_out.setAnimationListener(animationListener);
        right_in.setAnimationListener(animationListener);
        right_out.setAnimationListener(animationListener);
    }

    /**
     * Wires the bind-phone panel. The send button starts the TKEY_BIND countdown, requests a code
     * for the typed number and disables itself. The close button ends the login flow with the
     * account as it is, and the go button submits the binding.
     */
    private void initBindPhone() {
        x_bind_phone_code = (ExtendEditText) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_bind_phone_code"));
        final TextView x_bind_phone_send = ResourceUtils.getView(
                this, "R.id.x_bind_phone_send");
        x_bind_phone_send.setEnabled(true);
        x_bind_phone_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap starts a new countdown under TKEY_BIND; the button is disabled right
                // after, so a repeat tap is not possible while the countdown runs.
                GlobalTimer.getInstance().delayRun(TKEY_BIND,
                        SMS_DELAY_SECS, new GlobalTimer.TTimerRunnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        x_bind_phone_send.setEnabled(true);
                                        x_bind_phone_send.setText(ResourceUtils.getString(LoginActivity.this,"R.string.x_register_phone_send"));
                                    }
                                });
                            }

                            @Override
                            public void onLeftTimeChanged(final GlobalTimer.TDelayTask task) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        x_bind_phone_send.setText(String.format(
                                                ResourceUtils.getString(LoginActivity.this,
                                                        "R.string.x_left_secs"),
                                                task.leftSecs));
                                    }
                                });
                            }
                        });
                SdkManager.getInstance().reqSmsCode(
                        x_bindphone_phonenum.getText().toString());
                x_bind_phone_send.setEnabled(false);
            }
        });
        LinearLayout x_bindphone_close = (LinearLayout) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_bindphone_close"));
        x_bindphone_close.setEnabled(true);
        x_bindphone_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeLoginActivity();
            }
        });
        Button x_bindphone_go = (Button) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_bindphone_go"));
        x_bindphone_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBindPhone();
            }
        });

        // This field is looked up last, but the click handlers above read it only when tapped, so
        // by then it is set.
        x_bindphone_phonenum = (ExtendEditText) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_bindphone_phonenum"));
    }

    /**
     * Wires the recovery screens: a select panel, a help panel filled from the SDK config, and two
     * phone panels. The first phone panel checks the number and requests a code; the second
     * submits the new password. The close buttons on the phone panels return to the select panel,
     * and the outer close button returns to login.
     */
    private void initFindPwd() {
        LinearLayout x_findpwd_close = (LinearLayout) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_findpwd_close"));
        x_findpwd_close.setEnabled(true);
        x_findpwd_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(HANDLER_KEY.BACK_LOGIN_VIEW);
            }
        });
        LinearLayout x_findpwd_phonefind = (LinearLayout) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_findpwd_phonefind"));
        x_findpwd_phonefind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(HANDLER_KEY.SET_FINDPWD_PHONE_VIEWONE);
            }
        });
        LinearLayout x_findpwd_helpfind = (LinearLayout) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_findpwd_helpfind"));
        x_findpwd_helpfind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(HANDLER_KEY.SET_FINDPWD_HELP_VIEW);
            }
        });
        // 帮助寻回
        LinearLayout findpwd_help_back = (LinearLayout) findViewById(ResourceUtils
                .getResourceID(this, "R.id.findpwd_help_back"));
        findpwd_help_back.setEnabled(true);
        findpwd_help_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(HANDLER_KEY.BACK_FINDPWD_SELECT_VIEW);
            }
        });

        TextView x_findpwd_help_website = (TextView) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_findpwd_help_website"));
        TextView x_findpwd_help_phone = (TextView) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_findpwd_help_phone"));
        TextView x_findpwd_help_qq = (TextView) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_findpwd_help_qq"));
        // The config string is split on ";" into website, phone and QQ, in that order. For
        // example, "a;b;c" fills all three fields. "a;b" sets the first two, then index 2 throws,
        // and the catch clears all three; a null config string is cleared the same way.
        try {
            String cfg_string = SdkManager.getInstance().getSdkConfig()
                    .getFindpwdCfg();
            String[] cfgs = cfg_string.split(";");
            x_findpwd_help_website.setText(cfgs[0]);
            x_findpwd_help_phone.setText(cfgs[1]);
            x_findpwd_help_qq.setText(cfgs[2]);
        } catch (Exception e) {
            x_findpwd_help_website.setText("");
            x_findpwd_help_phone.setText("");
            x_findpwd_help_qq.setText("");
            Log.e(e);
        }

        LinearLayout x_findpwd_phoneone_close = (LinearLayout) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_findpwd_phoneone_close"));
        x_findpwd_phoneone_close.setEnabled(true);
        x_findpwd_phoneone_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(HANDLER_KEY.BACK_FINDPWD_SELECT_VIEW);
            }
        });
        x_findpwd_phone_num = (ExtendEditText) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_findpwd_phone_num"));
        final Button x_findpwd_phoneone_go = (Button) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_findpwd_phoneone_go"));
        x_findpwd_phoneone_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFindPwdVerify(x_findpwd_phoneone_go);
            }
        });

        x_findpwd_phone_pwd = (ExtendEditText) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_findpwd_phone_pwd"));
        x_findpwd_phone_code = (ExtendEditText) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_findpwd_phone_code"));
        x_findpwd_phone_code.setnextedit(x_findpwd_phone_pwd);
        LinearLayout x_findpwd_phonetwo_close = (LinearLayout) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_findpwd_phonetwo_close"));
        x_findpwd_phonetwo_close.setEnabled(true);
        x_findpwd_phonetwo_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(HANDLER_KEY.BACK_FINDPWD_SELECT_VIEW);
            }
        });
        Button x_findpwd_phonetwo_go = (Button) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_findpwd_phonetwo_go"));
        x_findpwd_phonetwo_go.setEnabled(true);
        // Arguments are passed in the order phone number, new password, SMS code, then the success
        // and failure string keys used for the result message.
        x_findpwd_phonetwo_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 忘记密码界面的事件处理
                doForgetPwd(x_findpwd_phone_num.getText().toString(),
                        x_findpwd_phone_pwd.getText().toString(),
                        x_findpwd_phone_code.getText().toString(),
                        "R.string.x_resetpwd_suc",
                        "R.string.x_resetpwd_fail");
            }
        });

        final ImageView x_findpwd_showpwdImg = ResourceUtils.getView(
                this, "R.id.x_findpwd_showpwdImg");
        LinearLayout x_findpwd_showpwd = ResourceUtils.getView(
                this, "R.id.x_findpwd_showpwd");
        x_findpwd_showpwd.setEnabled(true);
        // Each tap flips showFindPwd and changes the field between plain and masked text. The icon
        // shows the action the next tap will take: the hide icon while the text is visible.
        x_findpwd_showpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFindPwd = !showFindPwd;
                if (showFindPwd) {
                    x_findpwd_phone_pwd
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    x_findpwd_showpwdImg
                            .setBackgroundResource(ResourceUtils.getResourceID(
                                    LoginActivity.this,
                                    "R.drawable.x_login_hidepwd"));
                }
                else {
                    x_findpwd_phone_pwd
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    x_findpwd_showpwdImg
                            .setBackgroundResource(ResourceUtils.getResourceID(
                                    LoginActivity.this,
                                    "R.drawable.x_login_showpwd"));
                }
            }
        });
    }

    /**
     * Wires the login panel: submit, show or hide the password, the saved-account list, one-tap
     * registration, and links to registration and recovery. The account-list and register views
     * are used only if present, while the other views are expected to exist.
     */
    private void initLogin() {
        x_login_username = ResourceUtils.getView(this,
                "R.id.x_login_username");
        x_login_userpwd = ResourceUtils.getView(this,
                "R.id.x_login_userpwd");
        x_login_username.setnextedit(x_login_userpwd);
        Button x_login_go = ResourceUtils
                .getView(this, "R.id.x_login_go");
        x_login_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogin();
            }
        });
        x_login_showpwdImg = ResourceUtils.getView(this,
                "R.id.x_login_showpwdImg");
        LinearLayout x_login_showpwd = ResourceUtils.getView(this,
                "R.id.x_login_showpwd");
        x_login_showpwd.setEnabled(true);
        x_login_showpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showLoginPwd starts false, so the first tap shows the password and switches the
                // icon to the hide image.
                showLoginPwd = !showLoginPwd;
                if (showLoginPwd) {
                    x_login_userpwd
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    x_login_showpwdImg
                            .setBackgroundResource(ResourceUtils.getResourceID(
                                    LoginActivity.this,
                                    "R.drawable.x_login_hidepwd"));
                }
                else {
                    x_login_userpwd
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    x_login_showpwdImg
                            .setBackgroundResource(ResourceUtils.getResourceID(
                                    LoginActivity.this,
                                    "R.drawable.x_login_showpwd"));
                }
            }
        });

        // 账号列表
        x_login_accountlist_img = ResourceUtils.getView(this,
                "R.id.x_login_accountlist_img");
        // If the layout has no account-list view, the listener is skipped, and
        // updateCurrSelectedUser would then fail when it changes visibility on a null view.
        if (x_login_accountlist_img != null) {
            x_login_accountlist_img
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            doChoose();
                        }
                    });
        }

        // 一键快速登陆
        Button x_login_faststart = ResourceUtils
                .getView(this, "R.id.x_login_faststart");
        // The empty name and password are ignored in one-tap mode, because the server supplies
        // both.
        x_login_faststart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 注册逻辑
                doRegister("", "", true);
            }
        });

        // 注册账户
        ExtendTextView x_login_register = ResourceUtils
                .getView(this, "R.id.x_login_register");
        if (x_login_register != null) {
            x_login_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.sendEmptyMessage(HANDLER_KEY.SET_REGISTER_PHONE_VIEW);
                }
            });
        }

        // findpwd
        ExtendTextView x_login_findpwd = (ExtendTextView) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_login_findpwd"));
        x_login_findpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(HANDLER_KEY.SET_FINDPWD_SELECT_VIEW);
            }
        });
    }

    /**
     * Wires the real-name panel: the go button submits the form. The close button either reports
     * failure to PayPlugin on the payment path, or finishes the login without verification.
     */
    private void initRealName() {

        x_realname_name = (ExtendEditText) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_realname_name"));
        x_realname_identify = (ExtendEditText) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_realname_identify"));

        x_realname_name.setnextedit(x_realname_identify);
        Button x_realname_go = (Button) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_realname_go"));
        x_realname_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRealName();
            }
        });

        LinearLayout x_realname_close = (LinearLayout) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_realname_close"));
        x_realname_close.setEnabled(true);
        // Closing during payment tells PayPlugin that verification failed and leaves the screen.
        // Closing during login reports a successful login with the stored account anyway, without
        // setting real-name status.
        x_realname_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 真名认证时点击关闭按键
                if (fromPay) {
                    PayPlugin.getInstance().onRealNameFailed();
                    LinearLayout oldview = (LinearLayout) findViewById(ResourceUtils
                            .getResourceID(LoginActivity.this, view_resource));
                    oldview.startAnimation(left_out);
                    finish();
                }
                else {
                    // 真名认证取消
                    ResourceUtils.showTip(LoginActivity.this, "R.string.x_login_suc");
                    SdkManager.getInstance().loginSucCallBack(loginId,
                            loginTypeName, loginName, loginPwd, loginToken,
                            time);
                    finish();
                }

            }
        });
    }

    /**
     * Wires both registration panels, each with a link to the other, a back button to login, a
     * password-visibility toggle and a submit button. The phone panel also has a send-code button
     * with its own countdown under TKEY_REG.
     */
    private void initRegister() {
        // 切换注册方式
        TextView x_register_user_jump = (TextView) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_register_user_jump"));
        x_register_user_jump.setEnabled(true);
        x_register_user_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(HANDLER_KEY.SET_REGISTER_PHONE_VIEW);
            }
        });

        x_register_name = ResourceUtils.getView(this,
                "R.id.x_register_name");
        x_register_pwd = ResourceUtils.getView(this,
                "R.id.x_register_pwd");
        x_register_name.setnextedit(x_register_pwd);
        Button x_register_user_go = ResourceUtils.getView(this,
                "R.id.x_register_user_go");
        x_register_user_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 注册逻辑
                doRegister(x_register_name.getText().toString(), x_register_pwd
                        .getText().toString(), false);
            }
        });

        LinearLayout x_register_user_back = (LinearLayout) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_register_user_back"));
        x_register_user_back.setEnabled(true);
        x_register_user_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回
                handler.sendEmptyMessage(HANDLER_KEY.BACK_LOGIN_VIEW);
            }
        });

        final ImageView x_regu_showpwdImg = ResourceUtils.getView(
                this, "R.id.x_regu_showpwdImg");
        LinearLayout x_regu_showpwd = ResourceUtils.getView(
                this, "R.id.x_regu_showpwd");
        x_regu_showpwd.setEnabled(true);
        // The password starts as plain text, matching showRegUserPwd's starting value of true, so
        // the first tap masks it.
        x_register_pwd
                .setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
        x_regu_showpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegUserPwd = !showRegUserPwd;
                if (showRegUserPwd) {
                    x_register_pwd
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    x_regu_showpwdImg
                            .setBackgroundResource(ResourceUtils.getResourceID(
                                    LoginActivity.this,
                                    "R.drawable.x_login_hidepwd"));
                }
                else {
                    x_register_pwd
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    x_regu_showpwdImg
                            .setBackgroundResource(ResourceUtils.getResourceID(
                                    LoginActivity.this,
                                    "R.drawable.x_login_showpwd"));
                }
            }
        });

        // register_phone_view
        // 切换注册方式
        TextView x_registerphone_jump = (TextView) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_registerphone_jump"));
        x_registerphone_jump.setEnabled(true);
        x_registerphone_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(HANDLER_KEY.SET_REGISTER_USER_VIEW);
            }
        });
        LinearLayout x_registerphone_back = (LinearLayout) findViewById(ResourceUtils
                .getResourceID(this, "R.id.x_registerphone_back"));
        x_registerphone_back.setEnabled(true);
        x_registerphone_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(HANDLER_KEY.BACK_LOGIN_VIEW);
            }
        });

        x_register_phone_number = ResourceUtils.getView(this,
                "R.id.x_register_phone_number");
        x_register_phone_code = ResourceUtils.getView(this,
                "R.id.x_register_phone_code");
        x_register_phone_pwd = ResourceUtils.getView(this,
                "R.id.x_register_phone_pwd");
        x_register_phone_number.setnextedit(x_register_phone_code);
        x_register_phone_code.setnextedit(x_register_phone_pwd);
        final TextView x_register_phone_send = ResourceUtils
                .getView(this, "R.id.x_register_phone_send");
        // A tap starts the countdown, requests a code for the typed number and disables the button
        // until the countdown's end callback enables it again.
        x_register_phone_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalTimer.getInstance().delayRun(TKEY_REG,
                        SMS_DELAY_SECS, new GlobalTimer.TTimerRunnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        x_register_phone_send.setEnabled(true);
                                        x_register_phone_send.setText(ResourceUtils.getString(LoginActivity.this,"R.string.x_register_phone_send"));
                                    }
                                });
                            }

                            @Override
                            public void onLeftTimeChanged(final GlobalTimer.TDelayTask task) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        x_register_phone_send.setText(String.format(
                                                ResourceUtils.getString(LoginActivity.this,
                                                        "R.string.x_left_secs"),
                                                task.leftSecs));
                                    }
                                });
                            }
                        });
                SdkManager.getInstance().reqSmsCode(
                        x_register_phone_number.getText().toString());
                x_register_phone_send.setEnabled(false);
            }
        });
        Button x_register_phone_go = ResourceUtils.getView(this,
                "R.id.x_register_phone_go");
        // The password and code fields are passed in the order doRegisterPhone expects: number,
        // password, code, then the success and failure string keys.
        x_register_phone_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 手机号注册
                doRegisterPhone(x_register_phone_number.getText().toString(),
                        x_register_phone_pwd.getText().toString(),
                        x_register_phone_code.getText().toString(),
                        "R.string.x_register_suc", "R.string.x_register_fail");
            }
        });
        final ImageView x_regp_showpwdImg = ResourceUtils
                .getView(this, "R.id.x_regp_showpwdImg");
        LinearLayout x_regp_showpwd = ResourceUtils.getView(
                this, "R.id.x_regp_showpwd");
        x_regp_showpwd.setEnabled(true);
        // Plain text to begin with, matching showRegPhonePwd's starting value of true.
        x_register_phone_pwd
                .setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
        x_regp_showpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegPhonePwd = !showRegPhonePwd;
                if (showRegPhonePwd) {
                    x_register_phone_pwd
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    x_regp_showpwdImg
                            .setBackgroundResource(ResourceUtils.getResourceID(
                                    LoginActivity.this,
                                    "R.drawable.x_login_hidepwd"));
                }
                else {
                    x_register_phone_pwd
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    x_regp_showpwdImg
                            .setBackgroundResource(ResourceUtils.getResourceID(
                                    LoginActivity.this,
                                    "R.drawable.x_login_showpwd"));
                }
            }
        });

    }

    /**
     * 存储最新登陆用户相关信息
     * 
     * @param id
     * @param typeName
     *            1-用户名登录，2-手机号登录
     * @param name
     * @param password
     *            手机号为null
     */
    private void saveLoginInfo(final String id, String typeName,
            final String name, final String password, final String token,
            final String validtime) {
        // Stores the fields only; nothing is saved to disk. DataManager gets the account only when
        // closeLoginActivity or the username-registration path passes it on. The flows in this
        // class save a phone account with a null password.
        this.loginId = id;
        this.loginTypeName = typeName;
        this.loginName = name;
        this.loginPwd = password;
        this.loginToken = token;
        this.time = validtime;
    }

    /**
     * 界面转换
     * 
     * @param new_resource
     */
    private void viewSet(String new_resource) {
        // Requires view_resource to name a panel that has already been shown; if it is null, the
        // lookup of the old view fails. The old panel is hidden before its exit animation starts,
        // and the new panel becomes current only after both animations have begun.
        LinearLayout oldview = (LinearLayout) findViewById(ResourceUtils
                .getResourceID(this, view_resource));
        LinearLayout newview = (LinearLayout) findViewById(ResourceUtils
                .getResourceID(this, new_resource));
        oldview.setVisibility(View.GONE);
        oldview.startAnimation(left_out);
        newview.setVisibility(View.VISIBLE);
        newview.startAnimation(left_in);
        view_resource = new_resource;
    }

    /**
     * 界面回退
     * 
     * @param back_resource
     */
    private void viewBack(String back_resource) {
        // The mirror of viewSet, using the right-sliding animations. The target is given by the
        // caller rather than taken from a history, so back always goes to a fixed panel.
        LinearLayout oldview = (LinearLayout) findViewById(ResourceUtils
                .getResourceID(this, view_resource));
        LinearLayout newview = (LinearLayout) findViewById(ResourceUtils
                .getResourceID(this, back_resource));
        oldview.setVisibility(View.GONE);
        oldview.startAnimation(right_out);
        newview.setVisibility(View.VISIBLE);
        newview.startAnimation(right_in);
        view_resource = back_resource;
    }
}
