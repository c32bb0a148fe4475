package com.xxx.sdk.constants;

/**
 * 支付平台类型
 * 
 * 
 */
public enum PayPlatformType {

    /**
     * Sent to the pay activity as ordinal(), so ALIPAY is 0 and XCOIN is 3; reordering changes the
     * numbers.
     */
    ALIPAY, // 支付宝
    WEIXIN, // 微信
    UNION,  // 银联
    XCOIN // 虚拟币
}
