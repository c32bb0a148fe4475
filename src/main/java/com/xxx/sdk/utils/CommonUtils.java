package com.xxx.sdk.utils;

import android.app.Activity;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.IConfirmListener;
import com.xxx.sdk.widgets.ConfirmDialog;

public class CommonUtils {

    public static void confirm(Activity context , String tip , IConfirmListener listener){
        // The tip argument is not used; the dialog text always comes from the x_plugin_install
        // string resource.
        ConfirmDialog cf = new ConfirmDialog(context , ResourceUtils.getString(context , "R.string.x_plugin_install"));
        cf.setListener(listener);
        cf.show();
    }
}
