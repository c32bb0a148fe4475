/*
 * Asks for runtime permissions and answers by reflection. request either calls the matching
 * @PermissionSuccess methods at once or asks the system; the static onRequestPermissionsResult,
 * which the activity must call from its own callback, chooses the success or fail annotation from
 * the grant results. Both paths end in invoke, which compares each annotation's requestCode with
 * the request's.
 */
package com.xxx.sdk.core.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.permission.utils.PermissionUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 运行时权限请求：结果回调到 activity 上标有 @PermissionSuccess / @PermissionFail 且 requestCode 相同的方法
 */
public class PermissionGen {
    private final Activity activity;
    private int requestCode;
    /**
     * Must be set before request on Android 6.0 and later, where each one is checked.
     */
    private String[] permissions;

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** 已全部获准（或系统低于 6.0）时直接回调成功，否则向系统请求未获准的权限 */
    public void request() {
        if (!PermissionUtils.isOverMarshmallow()) {
            invoke(activity, PermissionSuccess.class, requestCode);
            return;
        }
        List<String> denied = PermissionUtils.findDeniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            invoke(activity, PermissionSuccess.class, requestCode);
        } else {
            // Only the missing ones are asked for: asking for A and B with A already granted
            // requests just B.
            activity.requestPermissions(denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        boolean granted = true;
        // A single non-granted result selects PermissionFail; an empty grantResults leaves granted
        // true and runs the success methods.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        invoke(activity, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    private static void invoke(Activity activity, Class<? extends Annotation> type, int requestCode) {
        // Only methods declared on the activity's own class are seen, not inherited ones; every
        // match is invoked, private ones included through setAccessible.
        for (Method method : activity.getClass().getDeclaredMethods()) {
            Annotation a = method.getAnnotation(type);
            int code = a instanceof PermissionSuccess ? ((PermissionSuccess) a).requestCode()
                    : a instanceof PermissionFail ? ((PermissionFail) a).requestCode() : -1;
            if (a != null && code == requestCode) {
                try {
                    method.setAccessible(true);
                    method.invoke(activity);
                } catch (Exception e) {
                    Log.e("XSDK", "permission callback failed", e);
                }
            }
        }
    }
}
