/*
 * TextView subclass with only the attribute-set constructor, so it is built by layout inflation.
 */
package com.xxx.sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 登录界面上可点击的文字链接 */
public class ExtendTextView extends TextView {

    public ExtendTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
