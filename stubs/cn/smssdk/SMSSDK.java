package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the SMS SDK (not served by any registry here). It keeps the registered handlers;
 * it sends no SMS (the SDK's own server sends the codes).
 */
public class SMSSDK {
    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();

    public static synchronized void initSDK(Context context, String key, String secret) {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        handlers.clear();
    }
}
