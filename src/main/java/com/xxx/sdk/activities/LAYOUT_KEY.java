/*
 * Resource names, as "R.anim..." and "R.id..." strings, for the screen-switch animations and for
 * the views of the login, registration, password-recovery, phone-binding and real-name screens.
 * They are names rather than generated IDs, in the same form that ResourceUtils resolves
 * elsewhere. The fields are static but not final, so any code in the package could reassign them.
 */
package com.xxx.sdk.activities;

class LAYOUT_KEY {
    //切换动画
    static String anim_appear_to_right = "R.anim.x_appear_to_right";
    static String anim_appear_to_left = "R.anim.x_appear_to_left";
    static String anim_disappear_to_right = "R.anim.x_disappear_to_right";
    static String anim_disappear_to_left = "R.anim.x_disappear_to_left";

    //各种视图
    static String x_login_view = "R.id.x_login_view";                   //登录管理视图[帐号|注册|忘记密码]
    static String x_register_phone_view = "R.id.x_register_phone_view";             //注册验证视图[我已阅读信息安全声明并同意服务协议 已有账号,立即登录]
    static String x_register_user_view = "R.id.x_register_user_view";               //注册帐号密码视图[下一步]
    static String x_findpwd_select_view = "R.id.x_findpwd_select_view";              //找回密码选择视图[手机找回密码|联系客服]
    static String x_findpwd_help_view = "R.id.x_findpwd_help_view";                 //重置密码帮助视图[拔打电话,备注要找回的帐号]
    static String x_findpwd_phone_viewone = "R.id.x_findpwd_phone_viewone";           //手机验证视图一[请输入注册手机号码,请输入验证码,下一步]
    static String x_findpwd_phone_viewtwo = "R.id.x_findpwd_phone_viewtwo";           //手机验证视图二[新密码,确认新密码,立即重置]
    static String x_bindphone_view = "R.id.x_bindphone_view";               //绑定手机视图
    static String x_realname_auth = "R.id.x_realname_auth";                               //实名认证
}
