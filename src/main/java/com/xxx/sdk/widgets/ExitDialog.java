/*
 * Shows an exit prompt as soon as it is constructed, using an inner AlertDialog rather than this
 * Dialog itself. Cancel dismisses it and calls onCancel; exit dismisses it, hides the SDK's float
 * view and calls onExit. If the SDK config gives an image URL, the image loads into the prompt and
 * a tap opens the config's exit URL. dismiss releases the image cache and closes the inner dialog.
 */
package com.xxx.sdk.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.AsyncImageLoader;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.service.SdkManager;

public class ExitDialog extends Dialog {
    private Activity context;
    private ISDKExitListener exitListener;
    private AlertDialog ad;
    private AsyncImageLoader imageLoader;
    private ImageView imgView;

    public ExitDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;

        ad = new AlertDialog.Builder(context).create();
        ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        // Shown before setContentView so the custom layout replaces the AlertDialog's default
        // content; nothing else is needed to display the prompt.
        ad.show();
        Window window = ad.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setContentView(ResourceUtils.getResourceID(context, "R.layout.x_exit_layout"));

        Button btnCancel = (Button) ResourceUtils.getViewByWindow(window, "R.id.x_exit_cancel");
        Button btnExit = (Button) ResourceUtils.getViewByWindow(window, "R.id.x_exit_ok");
        imgView = (ImageView) ResourceUtils.getViewByWindow(window, "R.id.x_exit_img");

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // exitListener is read at click time, so setExitListener may be called after
                // construction.
                ExitDialog.this.dismiss();
                if (exitListener != null)
                    exitListener.onCancel();
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ExitDialog.this.dismiss();
                SdkManager.getInstance().hideFloatView();
                if (exitListener != null)
                    exitListener.onExit();
            }
        });
        showImage();
    }

    public void setExitListener(ISDKExitListener listener) {
        this.exitListener = listener;
    }

    /**
     * Called from the constructor before any listener can be set; any failure is printed and
     * leaves the prompt without an image.
     */
    public void showImage() {
        try {
            if (SdkManager.getInstance().getSdkConfig() == null) {
                Log.d("XSDK", "show image failed. sdkConfig is null.");
                return;
            }
            // The loader is created lazily with a Handler on the calling thread, and dismiss nulls
            // it, so a later call builds a new one.
            if (imageLoader == null)
                imageLoader = new AsyncImageLoader(getContext(), new Handler());
            final String imgUrl = SdkManager.getInstance().getSdkConfig().getExitImgUrl();
            final String goUrl = SdkManager.getInstance().getSdkConfig().getExitUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                // loadBitmap is given only the view, with the URL stored as its tag.
                imgView.setTag(imgUrl);
                imageLoader.loadBitmap(imgView);
                imgView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An empty exit URL makes the image do nothing on tap; a non-empty one is
                        // parsed as is and opened with ACTION_VIEW from the activity.
                        if (!TextUtils.isEmpty(goUrl)) {
                            Uri uri = Uri.parse(goUrl);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(it);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        if (imageLoader != null) {
            imageLoader.releaseBitmapCache();
            imageLoader = null;
        }
        ad.dismiss();
    }
}
