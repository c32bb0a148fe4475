/*
 * Callback pair for a custom confirm dialog: confirm or cancel.
 */
package com.xxx.sdk.listener;

/**
 * 
 * 自定义弹出框确认界面监听事件
 */
public interface IConfirmListener {
    public void onConfirm();

    public void onCancel();
}
