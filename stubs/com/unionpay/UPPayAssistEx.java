package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * STAND-IN for UnionPay's client pay assistant (billing; not served by any registry here).
 * startPay opens the wallet's pay screen for result (request code 10) with the trade number;
 * no wallet is installed here, so nothing is paid. Its answer comes back to the calling
 * activity's onActivityResult with the extra "pay_result" (success, fail or cancel): under
 * Robolectric only a test delivers one.
 */
public class UPPayAssistEx {
    public static final String ACTION_PAY = "com.unionpay.uppay.PAY";
    public static final int REQUEST_CODE = 10;

    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(ACTION_PAY);
        intent.putExtra("tn", orderInfo);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
