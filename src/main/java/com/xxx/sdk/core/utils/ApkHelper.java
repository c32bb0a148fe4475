/*
 * Reads values from empty marker entries in the installed APK's zip, taking what follows a fixed
 * prefix in the entry name, and tells whether this app's process is in the foreground.
 */
package com.xxx.sdk.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.ImageView;

import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkHelper {
    /** 打包时写进 APK 的空文件：META-INF/xsdkchannel_<子渠道ID>、META-INF/xsdkversion_<SDK版本> */
    private static final String CHANNEL_PREFIX = "META-INF/xsdkchannel_";
    private static final String VERSION_PREFIX = "META-INF/xsdkversion_";

    public static String readSubChannelId(Context context) {
        return readApkEntry(context, CHANNEL_PREFIX);
    }

    public static String readSdkVersion(Context context) {
        return readApkEntry(context, VERSION_PREFIX);
    }

    /** 没有这一项或读不到 APK 时为空串 */
    private static String readApkEntry(Context context, String prefix) {
        ZipFile zip = null;
        try {
            // sourceDir is the path of the installed APK, opened here as a zip.
            zip = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // The first entry in zip order that starts with the prefix wins:
                // META-INF/xsdkchannel_abc gives abc, and an entry named exactly the prefix gives
                // an empty string.
                if (name.startsWith(prefix)) {
                    return name.substring(prefix.length());
                }
            }
        } catch (Exception e) {
            // no apk to read
        } finally {
            // Close failures are ignored, so they cannot replace the value already chosen.
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return "";
    }

    /** 本应用的进程不在前台时为 true */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list counts as not in the background.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named exactly as the package is checked, so a process like
            // pkg:remote is not matched; no match returns false.
            if (info.processName.equals(context.getPackageName())) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static void setImageAlpha(ImageView view, int alpha) {
        view.setImageAlpha(alpha);
    }
}
