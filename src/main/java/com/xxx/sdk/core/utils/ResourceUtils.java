/*
 * Resolves resources by names like "R.type.name" through getIdentifier against the context's
 * package, and builds strings, views, raw properties and toasts on top of that lookup. Toasts go
 * through runOnUIThread, which runs at once on the main thread and otherwise posts to a handler
 * bound to the main looper.
 */
package com.xxx.sdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.io.InputStream;
import java.util.Properties;

/**
 * 按名字（"R.type.name"）查找资源，SDK 代码不直接引用 R
 */
public class ResourceUtils {
    /**
     * Bound to the main looper when the class loads, so posting works from any thread.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    public static int getResourceID(Context context, String key) {
        // "R.id.x_exit_ok" splits into type id and name x_exit_ok, and a key with fewer than three
        // parts throws; getIdentifier returns 0 when no such resource exists.
        String[] parts = key.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static String getString(Context context, String key) {
        return context.getResources().getString(getResourceID(context, key));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(Activity activity, String key) {
        // Unchecked cast: the caller's declared type decides the view class.
        return (T) activity.findViewById(getResourceID(activity, key));
    }

    public static View getViewByParent(View parent, String key) {
        return parent.findViewById(getResourceID(parent.getContext(), key));
    }

    public static View getViewByWindow(Window window, String key) {
        return window.findViewById(getResourceID(window.getContext(), key));
    }

    public static Properties getProperties(Context context, String key) throws Exception {
        Properties props = new Properties();
        InputStream in = context.getResources().openRawResource(getResourceID(context, key));
        try {
            props.load(in);
        } finally {
            // The stream is closed even if loading fails.
            in.close();
        }
        return props;
    }

    /** key 为 "R.string.xxx" 时显示该字符串，否则显示 key 本身（如服务器返回的原因） */
    public static void showTip(Context context, String key) {
        // A null key passes through to the toast unchanged.
        showTipStr(context, key != null && key.startsWith("R.string.") ? getString(context, key) : key);
    }

    public static void showTipStr(final Context context, final String text) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 在主线程上运行：已在主线程时立即运行 */
    public static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            UI_HANDLER.post(runnable);
        }
    }
}
