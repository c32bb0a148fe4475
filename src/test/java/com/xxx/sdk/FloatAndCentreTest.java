/*
 * Exercises the floating button the SDK adds to the game's window after login, and the
 * user-centre, gift-centre, switch-account and shutdown paths reached from it. Each test starts a
 * stub server holding one user, logs in through TestSupport, and then inspects window-manager
 * views, started intents, toasts and the events the game's listener recorded. The float view is
 * found by searching the views Robolectric's window manager holds, so it reads as null whenever
 * the SDK has removed it. The last test also follows the SDK's timer thread and a register request
 * left hanging on the server's port.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.xxx.sdk.activities.GiftCenterActivity;
import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.activities.UserCenterActivity;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.service.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FloatAndCentreTest {
    private StubServer server;
    private TestSupport t;
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        t = new TestSupport();
        // The uid is kept to build the expected page URLs and to check what the centre page
        // receives.
        uid = server.addUser("ivy", null, "pw", "郑一");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The float button's root view in the game's window, or null when it is not shown. */
    private View floatView() {
        // The window manager shadow lists the views added to the game's window manager, which is
        // where the float button lives rather than in an activity layout.
        ShadowWindowManagerImpl wm = Shadow.extract(t.game.getWindowManager());
        List<View> views = wm.getViews();
        for (View v : views) {
            // A root is recognised only by containing the x_btn view, so null means no such view
            // is attached.
            if (ResourceUtils.getViewByParent(v, "R.id.x_btn") != null) {
                return v;
            }
        }
        return null;
    }

    private View part(String id) {
        return ResourceUtils.getViewByParent(floatView(), id);
    }

    private void touch(int action, float x, float y) {
        // Each event uses the same down and event time and no meta state, and goes straight to the
        // x_btn view, so the given coordinates are what its touch handler receives.
        part("R.id.x_btn").dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void login() throws Exception {
        t.init();
        // The float button must not exist before login; it appears only once login finishes.
        assertNull(floatView());
        t.login("ivy", "pw");
    }

    @Test
    public void floatButtonFollowsTheLoginAndOpensItsMenu() throws Exception {
        login();
        assertTrue(floatView() != null);
        XPlatform.getInstance().hideFloatWindow();
        assertNull(floatView());
        XPlatform.getInstance().showFloatWindow();
        assertTrue(floatView() != null);

        // A down and up at the same point counts as a tap and toggles the menu: the first pair
        // shows x_xmt_msg, the second hides it.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.VISIBLE, part("R.id.x_xmt_msg").getVisibility());
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.GONE, part("R.id.x_xmt_msg").getVisibility());

        // A drag from (5,5) to (55,75) moves by 50 and 70 pixels and the window ends at x=50,
        // y=70; a drag must not open the menu.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_MOVE, 55, 75);
        touch(MotionEvent.ACTION_UP, 55, 75);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) floatView().getLayoutParams();
        assertEquals(50, lp.x);
        assertEquals(70, lp.y);
        assertEquals(View.GONE, part("R.id.x_xmt_msg").getVisibility());

        // After logout the float is gone, and showFloatWindow does not bring it back while no user
        // is logged in.
        XPlatform.getInstance().logout();
        assertNull(floatView());
        XPlatform.getInstance().showFloatWindow();
        assertNull(floatView());

        t.login("ivy", "pw");
        // Exit is called with a null listener; confirming it still removes the float button.
        XPlatform.getInstance().exit(t.game, null);
        ShadowAlertDialog.getLatestAlertDialog().getWindow()
                .findViewById(ResourceUtils.getResourceID(t.game, "R.id.x_exit_ok")).performClick();
        assertNull(floatView());
    }

    @Test
    public void userCentreMenuOpensTheCentrePage() throws Exception {
        login();
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        // The first menu entry starts the user centre from the game activity with the page URL and
        // title as extras.
        part("R.id.x_xmt_title1").performClick();
        Intent intent = shadowOf(t.game).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        // The URL carries game id, uid, login token and app key, plus fromPlatform=1, which the
        // gift-centre URL lacks.
        String url = "http://127.0.0.1:18080/static/m_usercenter.html?gameId=" + StubServer.APP_ID + "&uid=" + uid
                + "&token=" + user.getToken() + "&appKey=" + StubServer.APP_KEY + "&fromPlatform=1";
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(ResourceUtils.getString(t.game, "R.string.x_usercenter"), intent.getStringExtra("title"));

        // The activity is built from the captured intent as the system would start it, and its web
        // view must load exactly that URL.
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        WebView web = ResourceUtils.getView(centre, "R.id.x_u_webaccount");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Both back and back-to-game finish the centre, so a second instance is built to try the
        // other button.
        TestSupport.tap(centre, "R.id.x_u_back");
        assertTrue(centre.isFinishing());
        UserCenterActivity again = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        TestSupport.tap(again, "R.id.x_u_backgame");
        assertTrue(again.isFinishing());

        // With no current user the same menu entry shows the need-login toast instead of starting
        // the centre.
        DataManager.getInstance().setCurrLoginedUser(null);
        part("R.id.x_xmt_title1").performClick();
        assertEquals(ResourceUtils.getString(t.game, "R.string.x_need_login"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userCentrePageCallsThePlatform() throws Exception {
        login();
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(t.game, UserCenterActivity.class).putExtra("url", "about:blank")).setup().get();
        // The bridge is an inner class, so it is created through the activity instance and acts on
        // that activity.
        UserCenterActivity.JsCallInterface js = centre.new JsCallInterface();
        WebView web = ResourceUtils.getView(centre, "R.id.x_u_webaccount");

        // reqUserData answers by loading a javascript: URL that calls the page's reqUserData with
        // app id, uid and token, in that order.
        TestSupport.fromPage(js::reqUserData);
        assertEquals("javascript:reqUserData('" + StubServer.APP_ID + "','" + uid + "','" + user.getToken() + "')",
                shadowOf(web).getLastLoadedUrl());

        // sendSMS asks the server for a code; after the send completes, the stub server must hold
        // a code for that number.
        TestSupport.fromPage(() -> js.sendSMS("13600000004"));
        TestSupport.waitForCodeSent();
        assertNotNull(server.codeFor("13600000004"));

        // copyToClipboard puts the text as the first item of the primary clip and shows the
        // copy-success toast.
        TestSupport.fromPage(() -> js.copyToClipboard("GIFT-CODE"));
        ClipboardManager cm = (ClipboardManager) centre.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-CODE", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(ResourceUtils.getString(centre, "R.string.x_copy_success"), ShadowToast.getTextOfLatestToast());

        // The view is held before logout so its detachment can still be checked after floatView()
        // can no longer find it.
        View shown = floatView();
        assertTrue(shown.isAttachedToWindow());
        // Logout from the page finishes the centre, reports "logout" as the latest game event,
        // clears the current user and detaches the float button.
        TestSupport.fromPage(js::logout);
        assertTrue(centre.isFinishing());
        assertEquals("logout", t.events.get(t.events.size() - 1));
        assertNull(DataManager.getInstance().getCurrLoginedUser());
        assertFalse(shown.isAttachedToWindow());
    }

    @Test
    public void giftCentreAndSwitchAccountMenus() throws Exception {
        login();
        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        part("R.id.x_xmt_title2").performClick();
        Intent intent = shadowOf(t.game).getNextStartedActivity();
        assertEquals(GiftCenterActivity.class.getName(), intent.getComponent().getClassName());
        // Unlike the user-centre URL, this one has no fromPlatform parameter.
        String url = "http://127.0.0.1:18080/static/m_gift.html?gameId=" + StubServer.APP_ID + "&uid=" + uid
                + "&token=" + user.getToken() + "&appKey=" + StubServer.APP_KEY;
        GiftCenterActivity gift = Robolectric.buildActivity(GiftCenterActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) ResourceUtils.getView(gift, "R.id.x_u_webaccount")).getLastLoadedUrl());
        // The gift centre's bridge copies to the clipboard and toasts the same way as the user
        // centre's.
        TestSupport.fromPage(() -> gift.new JsCallInterface().copyToClipboard("CODE-2"));
        ClipboardManager cm = (ClipboardManager) gift.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-2", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(ResourceUtils.getString(gift, "R.string.x_copy_success"), ShadowToast.getTextOfLatestToast());
        TestSupport.tap(gift, "R.id.x_u_back");
        assertTrue(gift.isFinishing());

        // The third menu entry switches account: it reports logout and removes the float, after
        // which a new login call opens the login screen.
        part("R.id.x_xmt_title3").performClick();
        assertEquals("logout", t.events.get(t.events.size() - 1));
        assertNull(floatView());
        XPlatform.getInstance().login(t.loginListener());
        TestSupport.idle();
        assertTrue(t.startedLogin() != null);
    }

    /** The java.util.Timer threads alive now. */
    private static Set<Thread> timerThreads() {
        // Threads are matched by class name because java.util.TimerThread is package-private in
        // the JDK and cannot be referenced directly.
        Set<Thread> timers = new HashSet<>();
        // getAllStackTraces covers the threads alive at the moment of the call, so the result is a
        // snapshot.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("java.util.TimerThread")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void destroyAndTerminateShutTheSdkDown() throws Exception {
        login();
        XPlatform.getInstance().destroy();
        // destroy removes the float button at once.
        assertNull(floatView());

        // the register screen's SMS countdown runs on the SDK's timer thread
        LoginActivity screen = t.startLogin(new Intent(t.game, LoginActivity.class));
        TestSupport.tap(screen, "R.id.x_login_register");
        TestSupport.type(screen, "R.id.x_register_phone_number", "13500000005");
        // Snapshotting timers before the send lets the set difference afterwards isolate the
        // thread the SDK starts; exactly one must appear.
        Set<Thread> timersBefore = timerThreads();
        TestSupport.tap(screen, "R.id.x_register_phone_send");
        TestSupport.waitForCodeSent();
        TextView send = ResourceUtils.getView(screen, "R.id.x_register_phone_send");
        // Once the code is sent, the send button's text becomes a countdown of digits followed by
        // a fixed suffix.
        TestSupport.waitUntil(() -> send.getText().toString().matches("\\d+秒后重发"));
        Set<Thread> sdkTimer = timerThreads();
        sdkTimer.removeAll(timersBefore);
        assertEquals(1, sdkTimer.size());

        // a register request under way, to a server that never answers
        server.stop();
        try (ServerSocket silent = new ServerSocket(18080)) {
            // The ten-second accept and read timeouts keep the test from hanging if the SDK never
            // connects or sends.
            silent.setSoTimeout(10000);
            TestSupport.type(screen, "R.id.x_register_phone_code", "1234");
            TestSupport.type(screen, "R.id.x_register_phone_pwd", "pw");
            TestSupport.tap(screen, "R.id.x_register_phone_go");
            try (Socket request = silent.accept()) {
                request.setSoTimeout(10000);
                // Reading one byte proves the register request has reached the socket before the
                // application is terminated.
                request.getInputStream().read();
                // Terminate is called while that request is still waiting; the screen must then
                // show the expected failure toast before the socket closes.
                RuntimeEnvironment.getApplication().onTerminate();
                TestSupport.waitUntil(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
            }
        }
        // the timer thread ends, so the countdown changes no more
        Thread timer = sdkTimer.iterator().next();
        // join waits up to ten seconds, and the timer thread found earlier must have ended, so
        // terminating the application stops the SDK's timer.
        timer.join(10000);
        assertFalse(timer.isAlive());
    }
}
