/*
 * Single callback notified when the user is logged out.
 */
package com.xxx.sdk.listener;

/**
 * 登出回调 
 */

public interface ILogoutListener {
	public void onLogout();
}
