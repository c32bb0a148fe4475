package com.xxx.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.pay.PayPlugin;
import com.xxx.sdk.pay.service.PayManager;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.FloatWindowService;
import com.xxx.sdk.service.LoginManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalRequestFactory;
import com.xxx.sdk.utils.GlobalTimer;
import com.xxx.sdk.widgets.ConfirmDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.smssdk.SMSSDK;
import com.alipay.sdk.app.PayTask;
import server.StubServer;

/**
 * Shared by the tests: a plain game Activity that calls the SDK as a game does and records what
 * the SDK calls back, fresh SDK singletons, the server stand-in, waiting on the main looper.
 */
public class TestSupport {
    /**
     * Callback records in arrival order, such as "init ok" or "login failed 1 msg". waitFor reads
     * them from seen onward.
     */
    public final List<String> events = new ArrayList<>();
    public final Activity game;
    /**
     * Index just past the event that waitFor last returned. Repeated prefixes are therefore
     * matched one after another.
     */
    private int seen;

    public TestSupport() throws Exception {
        // Must come before onApplicationCreate, so the SDK builds new singletons rather than those
        // of an earlier test.
        resetSdk();
        XPlatform.getInstance().onApplicationCreate(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The SDK and the stand-ins keep their state in statics; each game session starts from new ones. */
    public static void resetSdk() throws Exception {
        for (Class<?> c : new Class<?>[]{XPlatform.class, SdkManager.class, DataManager.class, LoginManager.class,
                PayManager.class, PayPlugin.class, FloatWindowService.class, GlobalRequestFactory.class,
                GlobalTimer.class, HttpClient.class}) {
            // Every listed class must declare a static field named instance. Otherwise
            // NoSuchFieldException fails every test's constructor.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // The fields are static, so the receiver is null.
            f.set(null, null);
        }
        Field showing = ConfirmDialog.class.getDeclaredField("showing");
        showing.setAccessible(true);
        showing.set(null, null);
        // Drops an answer that an earlier test set but no payV2 used.
        PayTask.answerNext(null);
        // Handlers that an earlier session registered would otherwise stay.
        SMSSDK.unregisterAllEventHandler();
    }

    public static StubServer server() throws Exception {
        // The path is relative to the working directory. The port comes from BASE_URL in that
        // file.
        return StubServer.startFromParams("src/main/res/raw/x_params.properties");
    }

    public static XConfig config() {
        return new XConfig(StubServer.APP_ID, StubServer.APP_KEY, XConfig.ORIENTATION_PORTRAIT);
    }

    public ISDKListener listener(String name) {
        return new ISDKListener() {
            @Override
            public void onSuccess() {
                events.add(name + " ok");
            }

            @Override
            public void onFailed(int code) {
                events.add(name + " failed " + code);
            }
        };
    }

    public ISDKLoginListener loginListener() {
        return new ISDKLoginListener() {
            @Override
            public void onSuccess(String uid, String token, String time) {
                events.add("login ok " + uid);
            }

            @Override
            public void onFailed(int code, String msg) {
                events.add("login failed " + code + " " + msg);
            }
        };
    }

    public ISDKPayListener payListener() {
        return new ISDKPayListener() {
            @Override
            public void onSuccess(String msg) {
                events.add("pay ok");
            }

            @Override
            public void onFailed(int code) {
                events.add("pay failed " + code);
            }
        };
    }

    /** XPlatform.init with the phone-state permission granted, until the SDK answers. */
    public void init() throws Exception {
        XPlatform.getInstance().init(game, config(), listener("init"), new ILogoutListener() {
            @Override
            public void onLogout() {
                events.add("logout");
            }
        });
        // init gives no answer until this permission result arrives, so the grant has to be
        // simulated.
        XPlatform.getInstance().onRequestPermissionsResult(game, GlobalRequestFactory.REQUEST_CODE_READ_PHONE,
                new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("init");
    }

    /** XPlatform.login, then the LoginActivity it starts, storage permission granted. */
    public LoginActivity openLogin() throws Exception {
        XPlatform.getInstance().login(loginListener());
        // Runs what login posted, so the start of LoginActivity is recorded before startedLogin
        // reads it.
        idle();
        return startLogin(startedLogin());
    }

    /** The next LoginActivity that the SDK started from the game, or null. */
    public Intent startedLogin() {
        // getNextStartedActivity consumes intents, so any other started activity passed over here
        // is lost to later calls.
        for (Intent i = shadowOf(game).getNextStartedActivity(); i != null; i = shadowOf(game).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Builds the LoginActivity that the SDK started, storage permission granted. */
    public LoginActivity startLogin(Intent intent) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Grants storage, as the user would in the dialog the screen asks for.
        login.onRequestPermissionsResult(10001, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        return login;
    }

    /** Logs in on the login screen with an account and password, until the SDK answers. */
    public LoginActivity login(String name, String password) throws Exception {
        LoginActivity login = openLogin();
        type(login, "R.id.x_login_username", name);
        type(login, "R.id.x_login_userpwd", password);
        tap(login, "R.id.x_login_go");
        waitFor("login");
        return login;
    }

    public static void type(Activity a, String id, String text) {
        ((TextView) ResourceUtils.getView(a, id)).setText(text);
    }

    public static String text(Activity a, String id) {
        return ((TextView) ResourceUtils.getView(a, id)).getText().toString();
    }

    public static boolean shown(Activity a, String id) {
        return ResourceUtils.getView(a, id).getVisibility() == View.VISIBLE;
    }

    public static void tap(Activity a, String id) {
        ResourceUtils.getView(a, id).performClick();
        idle();
    }

    /** Calls a page's platform method on a thread of its own, as a web view does, then runs what it posted. */
    public static void fromPage(Runnable call) throws Exception {
        Thread page = new Thread(call);
        // join and then idle: what the thread posted to the paused main looper runs only on idle.
        page.start();
        page.join();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next event, after those already waited for, that starts with the prefix. */
    public String waitFor(String prefix) throws Exception {
        try {
            waitUntil(() -> next(prefix) >= 0);
        } catch (AssertionError e) {
            // Replaces the bare "timed out" with the events not yet waited for, to show what came
            // instead.
            throw new AssertionError("no '" + prefix + "' after " + events.subList(seen, events.size()));
        }
        int i = next(prefix);
        // Unmatched events before the match are passed over as well. Later waits never see them.
        seen = i + 1;
        return events.get(i);
    }

    private int next(String prefix) {
        for (int i = seen; i < events.size(); i++) {
            if (events.get(i).startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the code-sent tip, which the SDK posts from its request thread once the server has sent the code. */
    public static void waitForCodeSent() throws Exception {
        String sent = ResourceUtils.getString(RuntimeEnvironment.getApplication(), "R.string.x_get_smscode_suc");
        // Polled, because the toast is posted from another thread at an unknown time.
        waitUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper (its clock too) until the condition holds; fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Wall-clock time, not looper time. With 100 ms of looper time per round, a wait can cover
        // far more than ten simulated seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advances Robolectric's paused clock so delayed posts and timers fire. The sleep lets
            // request threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Runs what is still queued once the condition holds.
        idle();
    }
}
