package com.xxx.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.xxx.sdk.pay.PayPlugin;
import com.xxx.sdk.pay.service.PayManager;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.FloatWindowService;
import com.xxx.sdk.service.LoginManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalRequestFactory;
import com.xxx.sdk.widgets.ConfirmDialog;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Shared by the tests: fresh SDK singletons, a plain game Activity, waiting on the main looper. */
public class TestSupport {
    public static final String APP_ID = "1001";
    public static final String APP_KEY = "test-app-key";

    /** The SDK keeps its state in static singletons; each test starts from new ones. */
    public static void resetSdk() throws Exception {
        for (Class<?> c : new Class<?>[]{XPlatform.class, SdkManager.class, DataManager.class, LoginManager.class,
                PayManager.class, PayPlugin.class, FloatWindowService.class, GlobalRequestFactory.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field showing = ConfirmDialog.class.getDeclaredField("showing");
        showing.setAccessible(true);
        showing.set(null, false);
    }

    public static Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static XConfig config() {
        return new XConfig(APP_ID, APP_KEY, XConfig.ORIENTATION_PORTRAIT);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
