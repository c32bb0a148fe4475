/*
 * Wraps an AlertDialog as a non-cancelable two-button confirm prompt with a custom layout. show
 * builds the window content and wires both buttons. Either button dismisses the dialog first and
 * then calls the listener's onCancel or onConfirm. A static weak reference to the showing activity
 * stops a second prompt from appearing in the same activity until dismiss runs.
 */
package com.xxx.sdk.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.AsyncImageLoader;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.IConfirmListener;

import java.lang.ref.WeakReference;

public class ConfirmDialog {
    private AlertDialog ad;
    private String content;
    private IConfirmListener listener;
    private Activity context;
    private TextView confirmText;
    private AsyncImageLoader imageLoader;
    /**
     * The activity showing a ConfirmDialog: static, so at most one is shown there at a time;
     * later show calls in it return until a dismiss clears it. A show that threw blocks nothing,
     * and a dialog whose activity is gone blocks no other activity.
     */
    private static WeakReference<Activity> showing = null;

    public ConfirmDialog(Activity context, String content) {
        this.content = content;
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        // The dialog is created here but appears only when show is called.
        ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    public void setListener(IConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Compares activities by identity; a prompt shown in another activity overwrites the
        // record, so the earlier activity is no longer blocked.
        if (showing != null && showing.get() == context)
            return;

        // show runs before setContentView so the AlertDialog has already installed its own layout,
        // which the custom view then replaces.
        ad.show();
        showing = new WeakReference<Activity>(context);
        ad.setCanceledOnTouchOutside(false);
        ad.setCancelable(false);
        Window window = ad.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The layout is looked up by name; the content, cancel and ok views must exist in it or
        // the casts and setText calls fail.
        View view = View.inflate(context, ResourceUtils.getResourceID(context, "R.layout.x_confirm_dialog"), null);
        window.setContentView(view);

        confirmText = (TextView) ResourceUtils.getViewByWindow(window, "R.id.x_confirm_content");
        confirmText.setText(content);

        Button btnCancel = (Button) ResourceUtils.getViewByWindow(window, "R.id.x_confirm_cancel");
        Button btnConfirm = (Button) ResourceUtils.getViewByWindow(window, "R.id.x_confirm_ok");

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConfirmDialog.this.dismiss();
                if (listener != null)
                    listener.onCancel();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConfirmDialog.this.dismiss();
                if (listener != null)
                    listener.onConfirm();
            }
        });
        Log.d("XSDK", "show dialog");
    }

    public void dismiss() {
        Log.d("XSDK", "dismiss dialog");
        // Cleared first, so the block lifts even if dismissing throws, and it is cleared for every
        // activity, not just this dialog's.
        showing = null;
        try {
            if (imageLoader != null) {
                imageLoader.releaseBitmapCache();
                imageLoader = null;
            }
            ad.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
