/*
 * Shows a dialog with a looping frame animation and an optional message. The style, layout, view
 * ids and animation are all looked up by resource name through ResourceUtils. The animation starts
 * when the dialog is created.
 */
package com.xxx.sdk.pay.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.xxx.sdk.core.utils.ResourceUtils;

public class SimpleProgressDialog extends Dialog {
	private Context context;


	public SimpleProgressDialog(Context context) {
		// Without an explicit style, the dialog uses the style named "X_AlertDialog_Exit".
		super(context, ResourceUtils.getResourceID(context,"R.style.X_AlertDialog_Exit"));
		this.context = context;
	}

	public SimpleProgressDialog(Context context, int style) {
		super(context, style);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResourceID(context,"R.layout.x_progress_dialog"));

		
		int resID=ResourceUtils.getResourceID(context,"R.id.x_loadingimage");
		ImageView imageView = (ImageView) findViewById(resID);
		int animID=ResourceUtils.getResourceID(context,"R.anim.x_progress_round");
		// The resource must be a frame animation, because the drawable is then cast to
		// AnimationDrawable and a cast failure would crash onCreate.
		imageView.setImageResource(animID);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getDrawable();
		animationDrawable.start();
	}

	public void setMsg(String msg) {
		// Looks the text view up on each call. If it is not found, the message is silently
		// dropped.
		TextView txt = (TextView) findViewById(ResourceUtils.getResourceID(context,"R.id.x_loadingmsg"));
		if (txt != null) {
			txt.setText(msg);
		}
	}

}
