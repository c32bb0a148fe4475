/*
 * A progress dialog that plays a frame animation beside an optional message, styled by a theme
 * looked up by name unless a style ID is given.
 */
package com.xxx.sdk.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.xxx.sdk.core.utils.ResourceUtils;

/**
 * 一个简单的带GIF的进度显示，对话框方式
 */

public class SimpleProgressDialog extends Dialog {

    private Context context;


    public SimpleProgressDialog(Context context) {
        super(context, ResourceUtils.getResourceID(context, "R.style.X_AlertDialog_Exit"));
        this.context = context;
    }

    public SimpleProgressDialog(Context context, int style) {
        super(context, style);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(context, "R.layout.x_progress_dialog"));
        int resID = ResourceUtils.getResourceID(context, "R.id.x_loadingimage");
        ImageView imageView = (ImageView) findViewById(resID);
        int animID = ResourceUtils.getResourceID(context, "R.anim.x_progress_round");
        imageView.setImageResource(animID);
        // The cast needs the named animation resource to load as an AnimationDrawable; start is
        // called here because nothing else starts it.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
    }

    public void setMsg(String msg) {
        // Before the dialog has been shown, onCreate has not set the layout, so the lookup finds
        // nothing and the message is dropped.
        TextView txt = (TextView) findViewById(ResourceUtils.getResourceID(context, "R.id.x_loadingmsg"));
        if (txt != null) {
            txt.setText(msg);
        }
    }
}
