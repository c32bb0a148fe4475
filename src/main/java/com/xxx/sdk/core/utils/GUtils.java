/*
 * Shared helpers for SDK code: threads, network state, manifest meta-data, device identifiers,
 * clipboard, file output, and string builders for request signing, JavaScript calls and XML.
 * md5Sign builds on generateUrlSortedParamString and EncryptUtils, and getUniDeviceID falls back
 * to an identifier kept through StoreUtils.
 */
package com.xxx.sdk.core.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.xxx.sdk.core.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class GUtils {
    /** 一键注册的帐号信息保存在外部存储的这个文件里 */
    public static final String ONEKEY_INFO_FILE = "xsdk_accounts.txt";
    /**
     * Key under which getUniDeviceID stores its generated UUID.
     */
    private static final String SKEY_DEVICE_ID = "x_device_id";

    /**
     * Starts a new plain thread on each call; nothing pools or joins them.
     */
    public static void runInThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager and no active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** application 的 meta-data，数值也以文本返回；没有时为 null */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            // Non-string values come back as text, for example an integer 100 gives "100"; a
            // lookup failure is logged and gives null.
            return String.valueOf(info.metaData.get(key));
        } catch (Exception e) {
            Log.e("XSDK", "get meta data failed:" + key, e);
            return null;
        }
    }

    /** 请求签名：按 key 排序的 k=v&k=v 串接上 appKey 后取 MD5 */
    public static String md5Sign(Map<String, String> params, String appKey) {
        // Empty values stay in: {b="2", a="1", c=null} with key k hashes "a=1&b=2&c=k".
        return EncryptUtils.md5(generateUrlSortedParamString(params, "&", false) + appKey);
    }

    /** ANDROID_ID，取不到时用首次生成并保存的 UUID */
    public static String getUniDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls back to the stored id; the first fallback generates a
        // UUID and saves it, so later calls return the same value.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = StoreUtils.getString(context, SKEY_DEVICE_ID);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            StoreUtils.putString(context, SKEY_DEVICE_ID, id);
        }
        return id;
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            // Any failure or missing address gives an empty string.
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getScreenDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    /** 把一键注册的帐号信息逐行追加到外部存储的文件中，玩家可再找到 */
    public static void saveAllOnekeyRegisterInfo(Activity context, List<String> lines) {
        File file = new File(Environment.getExternalStorageDirectory(), ONEKEY_INFO_FILE);
        try {
            // Opened in append mode, so earlier accounts stay in the file; each line gets a
            // trailing newline, and write failures are logged, not thrown.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            try {
                for (String line : lines) {
                    writer.write(line);
                    writer.write("\n");
                }
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Log.e("XSDK", "save onekey register info failed", e);
        }
    }

    public static void copyToClipboard(Context context, String content) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("xsdk", content));
    }

    /** javascript:name('a','b') */
    public static String generateJsMethodUrl(String method, String[] args) {
        StringBuilder sb = new StringBuilder("javascript:").append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Arguments go between single quotes as they are: ("f", ["a","b"]) gives
            // javascript:f('a','b'), and no arguments gives javascript:f().
            sb.append('\'').append(args[i]).append('\'');
        }
        return sb.append(')').toString();
    }

    public static String format(Date date, String pattern) {
        // A new SimpleDateFormat on each call, using the default locale.
        return new SimpleDateFormat(pattern).format(date);
    }

    /** 按 key 排序拼成 k=v 串，null 值当作空串；ignoreEmpty 为 true 时跳过空值 */
    public static String generateUrlSortedParamString(Map<String, String> params, String separator,
                                                      boolean ignoreEmpty) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys in String order, where uppercase comes before lowercase ("B" before
        // "a"), and it does not accept a null key.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            // With ignoreEmpty, {a="", b="1"} gives b=1; without it, a=&b=1.
            if (ignoreEmpty && value.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        return sb.toString();
    }

    public static String map2Xml(Map<String, String> params) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Keys and values go in as given, in map iteration order; a null value is written as
            // the text null.
            sb.append('<').append(entry.getKey()).append('>').append(entry.getValue())
                    .append("</").append(entry.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }
}
