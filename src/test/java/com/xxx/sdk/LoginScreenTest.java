/*
 * Checks which panel of the login activity is shown after the storage permission answer, when it
 * is opened from pay, and after moving between the register and find-password panels. setUp inits
 * the SDK and builds the login activity from a plain intent, with no stub server running. The
 * tests then deliver the permission result directly and run the main looper, so posted work
 * finishes before anything is asserted.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.core.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    /**
     * Holds the one permission whose result the tests deliver, paired with a single grant value.
     */
    private static final String[] STORE = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestSupport t = new TestSupport();
        Activity game = t.game;
        XPlatform.getInstance().init(game, TestSupport.config(), t.listener("init"), null);
        login = Robolectric.buildActivity(LoginActivity.class, new Intent(game, LoginActivity.class)).setup().get();
    }

    private void permission(int result) {
        // Passes the request code the screen is expected to handle; idling the main looper then
        // runs whatever the screen posted in response.
        login.onRequestPermissionsResult(10001, STORE, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(String id) {
        ResourceUtils.getView(login, id).performClick();
        // Idling after the click lets any panel change the screen posts take effect before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login screen's panels that are shown. */
    private List<String> shownPanels() {
        // The panels are the siblings of x_login_view, so the result is the entry names of its
        // parent's visible children, in layout order.
        ViewGroup panels = (ViewGroup) ResourceUtils.getView(login, "R.id.x_login_view").getParent();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < panels.getChildCount(); i++) {
            if (panels.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown.add(login.getResources().getResourceEntryName(panels.getChildAt(i).getId()));
            }
        }
        return shown;
    }

    @Test
    public void opensOnLoginViewWhenStorageIsGranted() {
        permission(PackageManager.PERMISSION_GRANTED);
        // With storage granted only the login panel is shown and no toast appears.
        assertEquals(List.of("x_login_view"), shownPanels());
        assertNull(ShadowToast.getLatestToast());

        TextView password = ResourceUtils.getView(login, "R.id.x_login_userpwd");
        // The password starts masked; the show-password button switches it to plain text.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap("R.id.x_login_showpwd");
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
    }

    @Test
    public void opensOnlyTheRealNameViewFromPay() {
        // Replaces the activity from setUp; with fromPay set only the real-name panel is shown,
        // with no permission answer needed.
        login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("fromPay", true)).setup().get();
        assertEquals(List.of("x_realname_auth"), shownPanels());
    }

    @Test
    public void opensOnLoginViewWithATipWhenStorageIsRefused() {
        // A refused permission still opens the login panel but adds the storage tip toast.
        permission(PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("x_login_view"), shownPanels());
        assertEquals(ResourceUtils.getString(login, "R.string.x_pm_store_tip"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyAccountShowsTipAndSendsNothing() {
        permission(PackageManager.PERMISSION_GRANTED);
        // With an empty account the invalid-name tip appears and no dialog is shown.
        tap("R.id.x_login_go");
        assertEquals(ResourceUtils.getString(login, "R.string.x_register_invalid_name_tip"),
                ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void registerAndFindPasswordViewsCloseBackToLogin() {
        permission(PackageManager.PERMISSION_GRANTED);
        // Register, then its jump button, then that panel's back button must lead back to the
        // login panel alone; the find-password close button must do the same.
        tap("R.id.x_login_register");
        tap("R.id.x_registerphone_jump");
        tap("R.id.x_register_user_back");
        assertEquals(List.of("x_login_view"), shownPanels());
        tap("R.id.x_login_findpwd");
        tap("R.id.x_findpwd_close");
        assertEquals(List.of("x_login_view"), shownPanels());
    }
}
