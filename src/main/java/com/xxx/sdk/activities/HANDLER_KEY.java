/*
 * Distinct message codes from 1 to 13, one per screen switch in the login, registration,
 * password-recovery, phone-binding and real-name flows. Each value must stay unique so that a
 * receiver can tell the requests apart.
 */
package com.xxx.sdk.activities;

class HANDLER_KEY {
    static final int INIT_LOGIN = 0x01;

    static final int BACK_LOGIN_VIEW = 0x02;

    static final int SET_REGISTER_PHONE_VIEW = 0x03;

    static final int SET_REGISTER_USER_VIEW = 0x04;

    static final int SET_FINDPWD_SELECT_VIEW = 0x05;

    static final int SET_FINDPWD_HELP_VIEW = 0x06;

    static final int SET_FINDPWD_PHONE_VIEWONE = 0x07;

    static final int SET_FINDPWD_PHONE_VIEWTWO = 0x08;

    static final int SET_BINDPHONE_VIEW = 0x09;

    static final int SET_REALNAME_AUTH = 0x0a;

    static final int BACK_FINDPWD_SELECT_VIEW = 0x0b;

    static final int BACK_FINDPWD_ONE_VIEW = 0x0c;

    static final int INIT_REALNAME_AUTH = 0x0d;
}
