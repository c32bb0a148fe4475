/*
 * Drives the SDK's exit and confirm dialogs under Robolectric and records which listener callback
 * each button fires. Both recorders append to the shared calls list, so each test checks the order
 * of callbacks across several dialogs. Buttons are looked up by resource name through the game
 * activity and clicked on the dialog's own window.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.IConfirmListener;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Filled in callback order by both recorder kinds; JUnit builds a new test instance per
     * method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    private TestSupport t;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        t = new TestSupport();
        game = t.game;
    }

    private void click(AlertDialog dialog, String id) {
        // The lookup goes through the dialog's window because the buttons belong to the dialog's
        // layout, not the activity's.
        dialog.getWindow().findViewById(ResourceUtils.getResourceID(game, id)).performClick();
    }

    private ISDKExitListener exitRecorder() {
        return new ISDKExitListener() {
            @Override
            public void onExit() {
                calls.add("exit");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
    }

    @Test
    public void exitDialogShowsTheServersImageOkExitsAndCancelCancels() throws Exception {
        // The stub server is started before init and stopped in finally, so a failed assertion
        // does not leave it running into the next test.
        StubServer server = TestSupport.server();
        try {
            t.init();
            XPlatform.getInstance().exit(game, exitRecorder());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            ImageView image = (ImageView) dialog.getWindow().findViewById(ResourceUtils.getResourceID(game, "R.id.x_exit_img"));
            // The image arrives asynchronously, so the test polls until a drawable is set; the
            // 48-pixel width ties it to the bitmap the stub server supplies.
            TestSupport.waitUntil(() -> image.getDrawable() != null);
            assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            // Tapping the image opens its link through an ACTION_VIEW intent started from the game
            // activity.
            image.performClick();
            Intent link = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("http://www.example.com/", link.getDataString());
            // OK dismisses the dialog and reports onExit, the first entry in calls.
            click(dialog, "R.id.x_exit_ok");
            assertFalse(dialog.isShowing());

            // A second exit dialog is needed because the first is already dismissed; its cancel
            // button adds "cancel" after "exit".
            XPlatform.getInstance().exit(game, exitRecorder());
            click(ShadowAlertDialog.getLatestAlertDialog(), "R.id.x_exit_cancel");
            assertEquals(List.of("exit", "cancel"), calls);
        } finally {
            server.stop();
        }
    }

    private IConfirmListener confirmRecorder() {
        return new IConfirmListener() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
    }

    @Test
    public void confirmDialogShowsItsTipOnceAndReports() {
        CommonUtils.confirm(game, "是否继续？", confirmRecorder());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView content = (TextView) dialog.getWindow().findViewById(
                ResourceUtils.getResourceID(game, "R.id.x_confirm_content"));
        // The tip passed to confirm becomes the text of the content view.
        assertEquals("是否继续？", content.getText().toString());

        // While the first dialog is still open a second confirm shows nothing new: the latest
        // dialog is unchanged, so the "again" tip never appears.
        CommonUtils.confirm(game, "again", confirmRecorder());
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

        click(dialog, "R.id.x_confirm_ok");
        // Once OK has closed the first dialog, confirm can show again, and this one is answered
        // with cancel.
        CommonUtils.confirm(game, "after", confirmRecorder());
        click(ShadowAlertDialog.getLatestAlertDialog(), "R.id.x_confirm_cancel");
        assertEquals(List.of("confirm", "cancel"), calls);

        // one left open by a screen that is gone blocks no other
        ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
        CommonUtils.confirm(gone.get(), "left open", confirmRecorder());
        // The dialog is left open while its activity goes through pause, stop and destroy.
        gone.pause().stop().destroy();
        CommonUtils.confirm(game, "shown", confirmRecorder());
        // The check reads the newest dialog's tip, so it passes only if the confirm on the game
        // activity really showed.
        assertEquals("shown", ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(
                ResourceUtils.getResourceID(game, "R.id.x_confirm_content"))).getText().toString());
    }
}
