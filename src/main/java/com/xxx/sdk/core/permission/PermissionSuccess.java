/*
 * Marks a no-argument activity method that PermissionGen calls when a request with this
 * requestCode is granted, or needs no asking.
 */
package com.xxx.sdk.core.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 标记权限请求全部获准后调用的方法 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionSuccess {
    int requestCode();
}
