package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * STAND-IN for UnionPay's client pay assistant (billing; not served by any registry here).
 * startPay opens a wallet screen of its own for result ({@link #REQUEST_CODE}) with the trade
 * number; no wallet is installed here, so nothing is paid. Its answer comes back to the calling
 * activity's onActivityResult with the extra {@link #EXTRA_RESULT} (success, fail or cancel):
 * under Robolectric only a test delivers one.
 */
public class UPPayAssistEx {
    public static final String EXTRA_RESULT = "result";
    public static final int REQUEST_CODE = 10;

    public static void startPay(Activity activity, String tradeNo) {
        Intent wallet = new Intent(UPPayAssistEx.class.getName() + ".PAY").putExtra("tradeNo", tradeNo);
        activity.startActivityForResult(wallet, REQUEST_CODE);
    }
}
