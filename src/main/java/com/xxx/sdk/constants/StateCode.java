package com.xxx.sdk.constants;

/**
 * sdk各个方法处理过程中的状态码
 */
public class StateCode {

    /**
     * 初始化失败，
     */
    public final class InitStateCode {
        /** 参数缺失 */
        public static final int PARAMLOSS_ERROR = 1;
        /** 没有在指定的路径下找到需要的文件 */
        public static final int NOTFOUND_IO_EXP = 2;
        /** 发生异常 */
        public static final int INIT_EXCEPTION = 3;
        /** 没有网络,sdk初始化无法成功 */
        public static final int NO_NETWORK = 4;
        /** 初始化失败 */
        public static final int INIT_FAILED = 5;

    }

    /**
     * 鉴权失败
     */
    public final class AuthStateCode {
        /** 发生异常 */
        public static final int AUTH_EXCEPTION = 2;
        /** 鉴权失败 */
        public static final int AUTH_FAILED = 4;

    }
    /**
     * 注册失败
     */
    public final class RegisterStateCode {
        /** 服务返回错误 */
        public static final int REGISTER_FAILED = 1;
        /** 注册异常 */
        public static final int REGISTER_EXCEPTION = 2;
    }

    /**
     * 登陆失败
     */
    public final class LoginStateCode {
        /** sdk初始化失败开启的登陆 */
        public static final int SDK_INIT_FAIL = 1;
        /** 登陆异常 */
        public static final int LOGIN_EXCEPTION = 2;
        /** 登陆失败 */
        public static final int LOGIN_FAILED = 3;
        /** 游戏开启实名认证且用户没有认证 */
        public static final int LOGIN_FAILED_NOT_REALNAME = 4;
    }

    /**
     * 支付失败
     */
    public final class PayStateCode {
        /** 服务返回错误 */
        public static final int PAY_FAILED = 1;
        /** 支付取消 */
        public static final int PAY_CANCEL = 2;
        /** 支付异常 */
        public static final int PAY_UNKNOWN = 3;
    }

    /**
     * 信息提交
     */
    public final class SubmitStateCode {
        /** 信息提交成功 */
        public static final int SUBMIT_SUCCESS = 1;
        /** 信息提交失败 */
        public static final int SUBMIT_FAILED = 2;
    }
    
}
