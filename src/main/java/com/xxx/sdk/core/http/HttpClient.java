/*
 * Sends blocking HTTP POST requests and reports each outcome to an IHttpClientListener on the
 * calling thread. The form overload URL-encodes a map into a body and hands it to the entity
 * overload, which writes it, checks the status and reads the reply as UTF-8 text. Every open
 * connection sits in the shared running set until its request ends, so isWaiting can report
 * pending work and destroy can disconnect it from another thread.
 */
package com.xxx.sdk.core.http;

import com.xxx.sdk.core.http.entity.ByteArrayEntity;
import com.xxx.sdk.core.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 阻塞式 HTTP 客户端：调用方已在子线程中，结果在调用线程上回调。
 * 网络错误或非 2xx 应答都回调 onFail。
 */
public class HttpClient {
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    private static HttpClient instance;

    /**
     * A concurrent set, because requests run on worker threads while isWaiting or destroy may read
     * it from another thread.
     */
    private final Set<HttpURLConnection> running =
            Collections.newSetFromMap(new ConcurrentHashMap<HttpURLConnection, Boolean>());

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** 表单方式提交 */
    public void post(String url, Map<String, String> params, IHttpClientListener listener) {
        StringBuilder sb = new StringBuilder();
        byte[] body;
        try {
            // Pairs follow the map's iteration order, and a null value is sent as empty: {a="x y",
            // b=null} gives a=x+y&b=.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            body = sb.toString().getBytes("UTF-8");
        } catch (Exception e) {
            Log.e("XSDK", "encode params failed", e);
            listener.onFail();
            return;
        }
        post(url, new ByteArrayEntity(body, "application/x-www-form-urlencoded; charset=UTF-8"), listener);
    }

    public void post(String url, ByteArrayEntity entity, IHttpClientListener listener) {
        String content;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            running.add(conn);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", entity.getContentType());
            OutputStream out = conn.getOutputStream();
            out.write(entity.getContent());
            out.close();
            int status = conn.getResponseCode();
            // Any status outside 200-299 fails without reading the body, for example 404 or 500; a
            // 204 succeeds with empty content.
            if (status < 200 || status >= 300) {
                Log.e("XSDK", "http post failed. status:" + status);
                listener.onFail();
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            content = buf.toString("UTF-8");
        } catch (Exception e) {
            Log.e("XSDK", "http post failed:" + e.getMessage());
            listener.onFail();
            return;
        } finally {
            if (conn != null) {
                running.remove(conn);
                conn.disconnect();
            }
        }
        // Called outside the try, so an exception thrown by onSuccess reaches the caller instead
        // of turning into onFail.
        listener.onSuccess(content);
    }

    /** 有请求正在进行时为 true */
    public boolean isWaiting() {
        return !running.isEmpty();
    }

    /** 断开仍在进行的请求 */
    public void destroy() {
        for (HttpURLConnection conn : running) {
            conn.disconnect();
        }
        running.clear();
    }
}
