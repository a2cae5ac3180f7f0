package com.lordenix.android.widgets.smoothemotionkeyboard.emotion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Text field of the input bars. Back pressed while it has focus goes to the key listener first,
 * before the keyboard or the window handles it; the listener returns true when it used the key.
 */
public class EmotionEditText extends EditText {

    public interface OnKeyPressedListener {
        boolean onBackPressed();
    }

    private OnKeyPressedListener mOnKeyPressedListener;

    public EmotionEditText(Context context) {
        super(context);
    }

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmotionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setmOnKeyPressedListener(OnKeyPressedListener listener) {
        mOnKeyPressedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mOnKeyPressedListener != null && mOnKeyPressedListener.onBackPressed()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
