package com.lordenix.android.widgets.smoothemotionkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lordenix.android.R;

/**
 * Input bar of the publish box: its other panel holds the photo or video picker, and its other
 * button shows which of the two the box publishes.
 */
public class PublishInputLayout extends ChatSoftInputLayout {

    public PublishInputLayout(Context context) {
        super(context);
    }

    public PublishInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * showViewType 2 publishes a video; any other type photos.
     */
    public void setBtnOtherResource(int showViewType) {
        getBtnOther().setImageResource(showViewType == 2 ? R.mipmap.icon_input_video : R.mipmap.icon_input_photo);
    }

    /**
     * Holds the place of the other panel, empty, so that the box keeps its height until the
     * keyboard takes that place.
     */
    public void showBlankOtherView() {
        RelativeLayout otherView = getOtherView();
        for (int i = 0; i < otherView.getChildCount(); i++) {
            otherView.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        otherView.getLayoutParams().height = getKeyboardHeight();
        otherView.setVisibility(View.VISIBLE);
    }

    /**
     * Brings up the keyboard while a screen recording is being set up.
     */
    public void openKeyboardForRecord() {
        showSoftInput();
    }
}
