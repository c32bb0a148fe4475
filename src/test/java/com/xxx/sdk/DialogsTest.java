package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.IConfirmListener;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final List<String> calls = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = new TestSupport().game;
    }

    private void click(AlertDialog dialog, String id) {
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
    public void exitDialogOkExitsAndCancelCancels() {
        XPlatform.getInstance().exit(game, exitRecorder());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        click(dialog, "R.id.x_exit_ok");
        assertFalse(dialog.isShowing());

        XPlatform.getInstance().exit(game, exitRecorder());
        click(ShadowAlertDialog.getLatestAlertDialog(), "R.id.x_exit_cancel");
        assertEquals(List.of("exit", "cancel"), calls);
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
    public void confirmDialogShowsPluginTextOnceAndReports() {
        CommonUtils.confirm(game, "ignored", confirmRecorder());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView content = (TextView) dialog.getWindow().findViewById(
                ResourceUtils.getResourceID(game, "R.id.x_confirm_content"));
        assertEquals(ResourceUtils.getString(game, "R.string.x_plugin_install"), content.getText().toString());

        CommonUtils.confirm(game, "again", confirmRecorder());
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

        click(dialog, "R.id.x_confirm_ok");
        CommonUtils.confirm(game, "after", confirmRecorder());
        click(ShadowAlertDialog.getLatestAlertDialog(), "R.id.x_confirm_cancel");
        assertEquals(List.of("confirm", "cancel"), calls);
    }
}
