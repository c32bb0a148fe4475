package com.xxx.sdk.pay.pay;

import android.app.Activity;

/**
 * 一种支付方式：把服务器下单返回的 orderInfo 交给对应的支付 SDK，结果经 PayManager 回调
 */
public interface IPayPlugin {

    /**
     * Returns nothing; each implementation reports the outcome through PayManager's callbacks.
     */
    void pay(Activity act, String orderInfo);
}
