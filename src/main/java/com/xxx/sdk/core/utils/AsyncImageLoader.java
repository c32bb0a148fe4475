/*
 * Shows remote images in ImageViews. The URL is read from the view's tag and a cached bitmap is
 * set at once; otherwise a new thread downloads and decodes it, stores it in the shared cache and
 * posts it to the given handler for display. The handler's looper decides which thread touches the
 * view.
 */
package com.xxx.sdk.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.xxx.sdk.core.log.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 在子线程中加载 ImageView 的 tag 所指的图片，经 handler 回到主线程显示
 */
public class AsyncImageLoader {
    private final Handler handler;
    private final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();

    public AsyncImageLoader(Context context, Handler handler) {
        this.handler = handler;
    }

    public void loadBitmap(final ImageView view) {
        // The tag must be a non-null String, because ConcurrentHashMap rejects a null key in get.
        final String url = (String) view.getTag();
        Bitmap cached = cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        GUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // Data that does not decode is neither cached nor shown, so the next call
                    // tries the URL again.
                    if (bitmap == null) {
                        return;
                    }
                    cache.put(url, bitmap);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Log.e("XSDK", "load image failed:" + url, e);
                }
            }
        });
    }

    public void releaseBitmapCache() {
        // Recycles every cached bitmap and empties the cache; later calls download again.
        for (Bitmap bitmap : cache.values()) {
            bitmap.recycle();
        }
        cache.clear();
    }
}
