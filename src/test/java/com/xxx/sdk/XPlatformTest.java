/*
 * Robolectric tests of XPlatform's failure paths in init, submitGameData and pay. Each test builds
 * a fresh TestSupport, which resets the SDK's static singletons and records every listener
 * callback as a string in its events list. Each test then calls XPlatform as a game would and
 * checks the recorded events, the latest toast or the last permission request. Robolectric does
 * not answer a permission request by itself, so tests that need init to go on pass the phone-state
 * permission result in by hand.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.utils.GlobalRequestFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XPlatformTest {

    @Test
    public void submitGameDataWithNobodyLoggedInFailsWithTwo() throws Exception {
        TestSupport t = new TestSupport();
        // No permission result is given here, so init records nothing, and submitGameData is
        // expected to fail with code 2 before the assertion runs, with no looper idling in
        // between.
        XPlatform.getInstance().init(t.game, TestSupport.config(), t.listener("init"), null);
        XPlatform.getInstance().submitGameData(t.game, new GameUserData(), t.listener("submit"));
        assertEquals(List.of("submit failed 2"), t.events);
    }

    /** A game whose package lacks the SDK's x_params. */
    public static class GameWithoutParams extends Activity {
        @Override
        public Resources getResources() {
            Resources r = super.getResources();
            // Every raw resource read, x_params included, throws NotFoundException, as in a
            // package that lacks the file; all other resources come from the real Resources.
            return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public InputStream openRawResource(int id) {
                    throw new NotFoundException("no x_params");
                }
            };
        }
    }

    @Test
    public void initWithoutParamsFailsWithTwoAndStops() throws Exception {
        TestSupport t = new TestSupport();
        Activity game = Robolectric.buildActivity(GameWithoutParams.class).setup().get();
        XPlatform.getInstance().init(game, TestSupport.config(), t.listener("init"), null);
        // The failure is expected at once with code 2, and no permission is requested, so init
        // must stop before it asks for the phone-state permission.
        assertEquals(List.of("init failed 2"), t.events);
        assertNull(shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void initWithNoServerFailsWithFiveAfterThePermissionResult() throws Exception {
        TestSupport t = new TestSupport();
        XPlatform.getInstance().init(t.game, TestSupport.config(), t.listener("init"), null);
        // Until the permission result arrives, init has not answered either way.
        assertEquals(List.of(), t.events);
        XPlatform.getInstance().onRequestPermissionsResult(t.game, GlobalRequestFactory.REQUEST_CODE_READ_PHONE,
                new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{PackageManager.PERMISSION_GRANTED});
        // No StubServer is started in this test; after the permission result, waitFor runs the
        // main looper until init records its failure, which is expected with code 5.
        assertEquals("init failed 5", t.waitFor("init"));

        // pay before any login call starts login without a login listener
        XPlatform.getInstance().pay(t.game, new PayOrder(), t.payListener());
        // Because init failed, pay is expected to show the x_no_init text as the latest toast.
        assertEquals(ResourceUtils.getString(t.game, "R.string.x_no_init"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPermissionRequestThatTheSystemCancelsCountsAsDenied() throws Exception {
        TestSupport t = new TestSupport();
        XPlatform.getInstance().init(t.game, TestSupport.config(), t.listener("init"), null);
        // Empty permission and result arrays are what Android delivers when a permission request
        // is interrupted; the SDK is expected to treat them as a denial and show the
        // x_pm_store_tip toast.
        XPlatform.getInstance().onRequestPermissionsResult(t.game, GlobalRequestFactory.REQUEST_CODE_READ_PHONE, new String[0], new int[0]);
        assertEquals(ResourceUtils.getString(t.game, "R.string.x_pm_store_tip"), ShadowToast.getTextOfLatestToast());
    }
}
