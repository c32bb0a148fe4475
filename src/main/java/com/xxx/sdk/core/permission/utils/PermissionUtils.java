/*
 * Helpers for PermissionGen: an API-level check, a filter that keeps the permissions not yet
 * granted, and a cast of the requesting object to Activity.
 */
package com.xxx.sdk.core.permission.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static boolean isOverMarshmallow() {
        // True on API 23 itself as well as later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static List<String> findDeniedPermissions(Activity activity, String... permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            // Input order is kept; empty input gives an empty list.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /** 请求权限的对象：Activity 本身 */
    public static Activity getActivity(Object object) {
        return (Activity) object;
    }
}
