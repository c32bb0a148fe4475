/*
 * Values exchanged with the backend: the success status code and the registration-method strings.
 */
package com.xxx.sdk.constants;

/**
 * 
 * 与后台交互的状态码
 */
public class ServerStateCode {

    /**
     * 成功状态码
     */
    public static final int SUCCESS = 0;

    public static final String REGISTER_USER = "1"; // 注册方式为用户名
    public static final String REGISTER_PHONE = "2"; // 注册方式为手机号码
}
