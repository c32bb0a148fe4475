/*
 * Shows a ConfirmDialog for the given activity with the tip text, and passes the listener to it
 * before showing it.
 */
package com.xxx.sdk.utils;

import android.app.Activity;

import com.xxx.sdk.listener.IConfirmListener;
import com.xxx.sdk.widgets.ConfirmDialog;

public class CommonUtils {

    public static void confirm(Activity context , String tip , IConfirmListener listener){
        ConfirmDialog cf = new ConfirmDialog(context , tip);
        cf.setListener(listener);
        cf.show();
    }
}
