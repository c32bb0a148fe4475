/*
 * Immutable pair of a raw order response string and the payment platform it belongs to, both fixed
 * in the constructor.
 */
package com.xxx.sdk.pay.data;

import com.xxx.sdk.constants.PayPlatformType;

/**
 * 下单请求的应答及其支付方式
 */
public class OrderResult {
    private final String result;
    private final PayPlatformType type;

    public OrderResult(String result, PayPlatformType type) {
        this.result = result;
        this.type = type;
    }

    public String getResult() {
        return result;
    }

    public PayPlatformType getType() {
        return type;
    }
}
