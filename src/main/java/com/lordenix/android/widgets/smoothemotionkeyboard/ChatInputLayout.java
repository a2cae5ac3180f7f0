package com.lordenix.android.widgets.smoothemotionkeyboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Chat input bar. Its other button opens the picture picker through the listener given, instead
 * of a panel.
 */
public class ChatInputLayout extends ChatSoftInputLayout {

    private OnClickListener onOtherBtnClickListener;

    public ChatInputLayout(Context context) {
        super(context);
    }

    public ChatInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOtherBtnClickListener(OnClickListener listener) {
        onOtherBtnClickListener = listener;
    }

    @Override
    protected void onOtherButtonClick() {
        hideKeyBoardView();
        if (onOtherBtnClickListener != null) {
            onOtherBtnClickListener.onClick(getBtnOther());
        }
    }
}
