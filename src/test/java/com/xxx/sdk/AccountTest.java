/*
 * Tests the account flows end to end under Robolectric against a StubServer: SDK init, login with
 * and without the real-name step, registering by name and by phone, one-key registration, password
 * reset, the remembered-account auto login and account list, and role data submission. Each test
 * gets a new server and TestSupport, types into and taps LoginActivity views by resource name,
 * then checks the events TestSupport records as strings such as "login ok <uid>" or "init failed
 * 5", along with toasts, stored accounts and server state. tearDown stops the server after every
 * test.
 */
package com.xxx.sdk;

import static com.xxx.sdk.TestSupport.shown;
import static com.xxx.sdk.TestSupport.tap;
import static com.xxx.sdk.TestSupport.text;
import static com.xxx.sdk.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.widgets.AutoLoginDialog;
import com.xxx.sdk.widgets.UserListDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StubServer server;
    private TestSupport t;

    @Before
    public void setUp() throws Exception {
        // TestSupport.server() supplies the stub the SDK talks to; setUp runs before every test.
        server = TestSupport.server();
        t = new TestSupport();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initGetsConfigOrFailsWithoutNetwork() throws Exception {
        // init has to succeed first; its result is the first recorded event.
        t.init();
        assertEquals("init ok", t.events.get(0));

        // the server refuses a request signed with another key
        TestSupport wrongKey = new TestSupport();
        XPlatform.getInstance().init(wrongKey.game, new XConfig(StubServer.APP_ID, "other-key", XConfig.ORIENTATION_PORTRAIT),
                wrongKey.listener("init"), null);
        // Grants the phone-state permission for request code 100002 so the pending init can go on
        // to the server.
        XPlatform.getInstance().onRequestPermissionsResult(wrongKey.game, 100002,
                new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{0});
        // The rejected signature comes back as init failure code 5.
        assertEquals("init failed 5", wrongKey.waitFor("init"));

        TestSupport offline = new TestSupport();
        ConnectivityManager cm = (ConnectivityManager) offline.game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the code 4 failure is recorded before init returns, so events is
        // read without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        XPlatform.getInstance().init(offline.game, TestSupport.config(), offline.listener("init"), null);
        assertEquals("init failed 4", offline.events.get(0));
    }

    @Test
    public void accountLoginSucceedsOrShowsTheServersReason() throws Exception {
        // addUser takes username, phone, password and real name and returns the new uid.
        String uid = server.addUser("alice", null, "pw1", "张三");
        t.init();
        LoginActivity login = t.openLogin();
        type(login, "R.id.x_login_username", "alice");
        type(login, "R.id.x_login_userpwd", "wrong");
        tap(login, "R.id.x_login_go");
        // A wrong password fails with code 3 and the server's message, which is also toasted.
        assertEquals("login failed 3 密码错误", t.waitFor("login"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        type(login, "R.id.x_login_userpwd", "pw1");
        tap(login, "R.id.x_login_go");
        assertEquals("login ok " + uid, t.waitFor("login"));
        // Success closes the login screen and stores the account as the last login.
        assertTrue(login.isFinishing());
        assertEquals("alice", DataManager.getInstance().getLastLoginedUser(t.game).getUsername());
    }

    @Test
    public void userWithoutRealNameGoesThroughTheRealNameView() throws Exception {
        // An empty real name makes the server require real-name verification before the login
        // completes.
        String uid = server.addUser("bob", null, "pw", "");
        t.init();
        LoginActivity login = t.openLogin();
        type(login, "R.id.x_login_username", "bob");
        type(login, "R.id.x_login_userpwd", "pw");
        tap(login, "R.id.x_login_go");
        // The real-name view appears asynchronously after the password check, so the test polls
        // for it.
        TestSupport.waitUntil(() -> shown(login, "R.id.x_realname_auth"));
        // No login event may arrive while the real-name form is open.
        assertFalse(t.events.contains("login ok " + uid));
        type(login, "R.id.x_realname_name", "李四");
        type(login, "R.id.x_realname_identify", "110101199001011234");
        tap(login, "R.id.x_realname_go");
        assertEquals("login ok " + uid, t.waitFor("login"));
        // The server stores the entered name and ID number joined by a slash.
        assertEquals("李四/110101199001011234", server.realNameOf(uid));

        // closing the real-name view also logs in
        String carol = server.addUser("carol", null, "pw", "");
        // Logging out first lets openLogin start a new login for carol.
        XPlatform.getInstance().logout();
        LoginActivity again = t.openLogin();
        type(again, "R.id.x_login_username", "carol");
        type(again, "R.id.x_login_userpwd", "pw");
        tap(again, "R.id.x_login_go");
        TestSupport.waitUntil(() -> shown(again, "R.id.x_realname_auth"));
        tap(again, "R.id.x_realname_close");
        assertEquals("login ok " + carol, t.waitFor("login"));
    }

    @Test
    public void registerByNameThenBindPhone() throws Exception {
        server.addUser("taken", null, "pw", "");
        t.init();
        LoginActivity login = t.openLogin();
        // Register opens the phone form; x_registerphone_jump switches to registering by name.
        tap(login, "R.id.x_login_register");
        tap(login, "R.id.x_registerphone_jump");
        type(login, "R.id.x_register_name", "taken");
        type(login, "R.id.x_register_pwd", "pw2");
        tap(login, "R.id.x_register_user_go");
        // A taken name shows the server's message, and the form stays open for another try.
        TestSupport.waitUntil(() -> "该帐号已被注册".equals(ShadowToast.getTextOfLatestToast()));

        type(login, "R.id.x_register_name", "dave");
        type(login, "R.id.x_register_pwd", "pw2");
        tap(login, "R.id.x_register_user_go");
        // A new name leads to the bind-phone view instead of finishing the login.
        TestSupport.waitUntil(() -> shown(login, "R.id.x_bindphone_view"));
        type(login, "R.id.x_bindphone_phonenum", "13800000001");
        tap(login, "R.id.x_bind_phone_send");
        // Waits until the code has been sent, so that codeFor can return it.
        TestSupport.waitForCodeSent();
        type(login, "R.id.x_bind_phone_code", server.codeFor("13800000001"));
        tap(login, "R.id.x_bindphone_go");
        String ok = t.waitFor("login");
        assertTrue(ok, ok.startsWith("login ok "));
        assertEquals(ResourceUtils.getString(login, "R.string.x_login_suc"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerByPhoneWithTheSmsCode() throws Exception {
        t.init();
        LoginActivity login = t.openLogin();
        tap(login, "R.id.x_login_register");
        type(login, "R.id.x_register_phone_number", "13900000002");
        tap(login, "R.id.x_register_phone_send");
        // Send is disabled at once, and its label turns into a seconds countdown.
        assertFalse(ResourceUtils.getView(login, "R.id.x_register_phone_send").isEnabled());
        TestSupport.waitUntil(() -> text(login, "R.id.x_register_phone_send").matches("\\d+秒后重发"));
        TestSupport.waitForCodeSent();

        // A wrong code is refused with a toast and produces no login event at all.
        type(login, "R.id.x_register_phone_code", "0000");
        type(login, "R.id.x_register_phone_pwd", "pw3");
        tap(login, "R.id.x_register_phone_go");
        TestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(t.events.stream().noneMatch(e -> e.startsWith("login")));

        type(login, "R.id.x_register_phone_code", server.codeFor("13900000002"));
        type(login, "R.id.x_register_phone_pwd", "pw3");
        tap(login, "R.id.x_register_phone_go");
        assertTrue(t.waitFor("login").startsWith("login ok "));
        // A phone registration uses the phone number as the username.
        assertEquals("13900000002", DataManager.getInstance().getCurrLoginedUser().getUsername());
    }

    @Test
    public void oneKeyRegisterShowsAndSavesTheAccount() throws Exception {
        t.init();
        LoginActivity login = t.openLogin();
        tap(login, "R.id.x_login_faststart");
        // One-key registration logs in with a generated account and no typing.
        assertTrue(t.waitFor("login").startsWith("login ok "));
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.contains(user.getUsername()) && toast.contains(user.getPassword()));
        // The generated name and password must appear in the toast and in GUtils.ONEKEY_INFO_FILE
        // on external storage, labelled 帐号 and 密码.
        String saved = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                GUtils.ONEKEY_INFO_FILE).toPath()), "UTF-8");
        assertTrue(saved, saved.contains("帐号：" + user.getUsername()) && saved.contains("密码：" + user.getPassword()));
    }

    @Test
    public void findPasswordSetsANewPassword() throws Exception {
        server.addUser("erin", "13700000003", "old", "王五");
        t.init();
        LoginActivity login = t.openLogin();
        tap(login, "R.id.x_login_findpwd");
        tap(login, "R.id.x_findpwd_helpfind");
        // The help page shows the expected website, phone and QQ contact values.
        assertEquals("http://www.example.com", text(login, "R.id.x_findpwd_help_website"));
        assertEquals("400-000-0000", text(login, "R.id.x_findpwd_help_phone"));
        assertEquals("10001", text(login, "R.id.x_findpwd_help_qq"));
        tap(login, "R.id.findpwd_help_back");

        tap(login, "R.id.x_findpwd_phonefind");
        type(login, "R.id.x_findpwd_phone_num", "13700000003");
        tap(login, "R.id.x_findpwd_phoneone_go");
        TestSupport.waitForCodeSent();
        assertTrue(shown(login, "R.id.x_findpwd_phone_viewtwo"));
        type(login, "R.id.x_findpwd_phone_code", "0000");
        type(login, "R.id.x_findpwd_phone_pwd", "new");
        tap(login, "R.id.x_findpwd_phonetwo_go");
        // A wrong code empties both the code and new password fields and toasts the reset failure.
        TestSupport.waitUntil(() -> text(login, "R.id.x_findpwd_phone_code").isEmpty());
        assertEquals("", text(login, "R.id.x_findpwd_phone_pwd"));
        assertEquals(ResourceUtils.getString(login, "R.string.x_resetpwd_fail"), ShadowToast.getTextOfLatestToast());
        type(login, "R.id.x_findpwd_phone_code", server.codeFor("13700000003"));
        type(login, "R.id.x_findpwd_phone_pwd", "new");
        tap(login, "R.id.x_findpwd_phonetwo_go");
        // The right code returns to the login view, where the new password then works.
        TestSupport.waitUntil(() -> shown(login, "R.id.x_login_view"));
        assertEquals(ResourceUtils.getString(login, "R.string.x_resetpwd_suc"), ShadowToast.getTextOfLatestToast());

        type(login, "R.id.x_login_username", "erin");
        type(login, "R.id.x_login_userpwd", "new");
        tap(login, "R.id.x_login_go");
        // Logging in with the new password shows the reset reached the server.
        assertTrue(t.waitFor("login").startsWith("login ok "));
    }

    @Test
    public void storedAccountLogsInAgainThroughTheAutoLoginDialog() throws Exception {
        String uid = server.addUser("frank", null, "pw", "赵六");
        server.addUser("gina", null, "pw", "钱七");
        t.init();
        // Logging in gina then frank leaves frank as the selected stored account and gina second.
        t.login("gina", "pw");
        XPlatform.getInstance().logout();
        t.login("frank", "pw");

        // the game starts again: the stored account logs in with its token
        TestSupport next = new TestSupport();
        // A new TestSupport stands for the restarted game; the accounts stored by the first run
        // remain.
        next.init();
        XPlatform.getInstance().login(next.loginListener());
        TestSupport.idle();
        // With a stored account, login shows AutoLoginDialog, which finishes the login by itself,
        // so startedLogin stays null.
        AutoLoginDialog dialog = (AutoLoginDialog) next.game.getFragmentManager().findFragmentByTag("AutoLoginDialog");
        assertNotNull(dialog);
        assertEquals("login ok " + uid, next.waitFor("login"));
        assertNull(next.startedLogin());

        // and again: change account opens the login screen, with the account list
        TestSupport third = new TestSupport();
        third.init();
        XPlatform.getInstance().login(third.loginListener());
        TestSupport.idle();
        dialog = (AutoLoginDialog) third.game.getFragmentManager().findFragmentByTag("AutoLoginDialog");
        // Changing user opens LoginActivity through an Intent; startLogin runs it so its views can
        // be driven.
        dialog.getView().findViewById(ResourceUtils.getResourceID(third.game, "R.id.x_autologin_changeuser")).performClick();
        Intent loginIntent = third.startedLogin();
        LoginActivity login = third.startLogin(loginIntent);
        // The username field is prefilled with frank, the selected stored account.
        assertEquals("frank", text(login, "R.id.x_login_username"));
        tap(login, "R.id.x_login_accountlist_img");
        UserListDialog list = (UserListDialog) login.getFragmentManager().findFragmentByTag("UserListDialog");
        ListView users = (ListView) list.getView().findViewById(ResourceUtils.getResourceID(login, "R.id.x_userlist"));
        // Both stored accounts are listed, frank first as the latest login.
        assertEquals(2, users.getAdapter().getCount());
        // performItemClick at position 1 acts as a tap on the second row; idle lets the choice of
        // gina reach the login form.
        users.performItemClick(null, 1, 1);
        TestSupport.idle();
        assertEquals("gina", text(login, "R.id.x_login_username"));

        tap(login, "R.id.x_login_accountlist_img");
        list = (UserListDialog) login.getFragmentManager().findFragmentByTag("UserListDialog");
        View view = list.getView();
        // x_userlist_remove switches the list into delete mode, showing a delete button on each
        // row.
        view.findViewById(ResourceUtils.getResourceID(login, "R.id.x_userlist_remove")).performClick();
        users = (ListView) view.findViewById(ResourceUtils.getResourceID(login, "R.id.x_userlist"));
        assertEquals(2, users.getCount());
        // getView builds row 0, frank, directly to reach its delete button.
        View row = users.getAdapter().getView(0, null, users);
        View remove = row.findViewById(ResourceUtils.getResourceID(login, "R.id.x_del_button"));
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        assertEquals(1, users.getCount());
        // Deleting frank also rewrites storage, leaving only gina.
        assertEquals(1, DataManager.getInstance().getAllLoginedUsersWithoutSdk(login).size());
        assertEquals("gina", DataManager.getInstance().getAllLoginedUsersWithoutSdk(login).get(0).getUsername());

        // the system rebuilds the screen with the list open
        ActivityController<LoginActivity> rotated = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
        tap(rotated.get(), "R.id.x_login_accountlist_img");
        // The recreated activity must restore the UserListDialog fragment by its tag.
        rotated.recreate();
        assertNotNull(rotated.get().getFragmentManager().findFragmentByTag("UserListDialog"));
    }

    @Test
    public void submitWhenLoggedInReachesTheServer() throws Exception {
        server.addUser("hank", null, "pw", "孙八");
        t.init();
        t.login("hank", "pw");
        // Only opType, server ID, role ID and role name are set; the rest stay null.
        GameUserData role = new GameUserData();
        role.setOpType(1);
        role.setServerID("s1");
        role.setRoleID("r1");
        role.setRoleName("勇者");
        XPlatform.getInstance().submitGameData(t.game, role, t.listener("submit"));
        assertEquals("submit ok", t.waitFor("submit"));
        // The server's first recorded role carries the submitted name.
        assertEquals("勇者", server.roles().get(0).get("roleName"));
    }
}
