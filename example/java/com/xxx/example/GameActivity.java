/*
 * Chains the SDK's entry points through callbacks on one activity: onCreate starts init, init's
 * onSuccess starts login, login's onSuccess submits the role, and every outcome is printed through
 * say. Each step runs only from the previous step's success callback, so a failure at init or
 * login ends the chain there. The back key goes to the SDK's exit flow, and the activity closes
 * only when that flow reports onExit.
 */
package com.xxx.example;

import android.app.Activity;
import android.os.Bundle;

import com.xxx.sdk.XConfig;
import com.xxx.sdk.XPlatform;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;

/**
 * A game's part of the SDK and no more: init in onCreate, permission results forwarded, login once
 * init succeeds, role data after login, exit on back. It prints what the SDK calls back.
 */
public class GameActivity extends Activity {
    private static final String APP_ID = "1001";
    private static final String APP_KEY = "test-app-key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init gets this activity, a config with APP_ID, APP_KEY and portrait orientation, a
        // listener for the init result and a listener for later logouts, which here only prints.
        XPlatform.getInstance().init(this, new XConfig(APP_ID, APP_KEY, XConfig.ORIENTATION_PORTRAIT),
                new ISDKListener() {
                    @Override
                    public void onSuccess() {
                        say("init succeeded");
                        // Called from init's success callback, so login never starts before init
                        // has succeeded.
                        login();
                    }

                    @Override
                    public void onFailed(int code) {
                        say("init failed: " + code);
                    }
                }, new ILogoutListener() {
                    @Override
                    public void onLogout() {
                        say("logged out");
                    }
                });
    }

    /**
     * The system delivers permission results to this activity, so they are passed on to XPlatform
     * together with the activity itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XPlatform.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void login() {
        XPlatform.getInstance().login(new ISDKLoginListener() {
            @Override
            public void onSuccess(String uid, String token, String time) {
                say("login succeeded: uid " + uid);
                // Role data is sent only after a successful login.
                submitRole();
            }

            @Override
            public void onFailed(int code, String msg) {
                say("login failed: " + code + " " + msg);
            }
        });
    }

    private void submitRole() {
        GameUserData role = new GameUserData();
        role.setOpType(1);
        role.setServerID("1");
        role.setServerName("一区");
        role.setRoleID("1");
        role.setRoleName("勇者");
        role.setRoleLevel("1");
        role.setVip("0");
        XPlatform.getInstance().submitGameData(this, role, new ISDKListener() {
            @Override
            public void onSuccess() {
                say("role data submitted");
            }

            @Override
            public void onFailed(int code) {
                say("role data failed: " + code);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the finish in onExit is the only way the back
        // key closes the activity; onCancel leaves it open.
        XPlatform.getInstance().exit(this, new ISDKExitListener() {
            @Override
            public void onExit() {
                say("exit");
                finish();
            }

            @Override
            public void onCancel() {
                say("exit cancelled");
            }
        });
    }

    /**
     * Static and package-private so RunExample prints with the same "[game] " prefix.
     */
    static void say(String text) {
        System.out.println("[game] " + text);
    }
}
