/*
 * EditText that can hand focus to another field from the keyboard and can hide or show the right
 * drawable set in its layout.
 */
package com.xxx.sdk.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入框：输入法的"下一项"或回车把焦点移到下一个输入框；右侧清除图标（布局的 drawableRight）可显示或隐藏
 */
public class ExtendEditText extends EditText {
    private final Drawable clearDrawable;

    public ExtendEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 is the right drawable; keeping it here lets it be restored after hiding sets
        // that slot to null.
        clearDrawable = getCompoundDrawables()[2];
    }

    public void setnextedit(final EditText next) {
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    next.requestFocus();
                    return true;
                }
                return false;
            }
        });
    }

    public void setClearDrawableVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes; left, top and bottom stay as currently set.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}
