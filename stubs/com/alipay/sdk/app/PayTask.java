package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for Alipay's client SDK pay task (billing; not served by any registry here).
 * It pays nothing: every payV2 answers resultStatus 6001 (cancelled) unless a test has set the
 * next answer with {@link #answerNext(String)}, e.g. "9000" (paid) or "4000" (failed).
 */
public class PayTask {
    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus of the next payV2 call. */
    public static synchronized void answerNext(String resultStatus) {
        nextStatus = resultStatus;
    }

    /**
     * Returns at once; Alipay's blocks until the payment ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextStatus == null ? "6001" : nextStatus;
            nextStatus = null;
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        return result;
    }
}
