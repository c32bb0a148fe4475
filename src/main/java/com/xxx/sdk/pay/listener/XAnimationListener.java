/*
 * Empty animation callbacks, to attach where a listener is required or to extend, overriding only
 * the callback needed.
 */
package com.xxx.sdk.pay.listener;

import android.view.animation.Animation;

/** 支付界面切换动画的监听，不需要处理动画事件 */
public class XAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
