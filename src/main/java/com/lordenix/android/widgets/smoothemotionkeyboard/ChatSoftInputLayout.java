/*
 * Tracks whether the soft keyboard is shown, and how tall it is, through a global-layout listener
 * on a window's decor view. Each time the keyboard state changes, it keeps the other panel, the
 * two toggle buttons and showWhat in step. Each newly measured height is saved in preferences, so
 * the panel opened by onOtherButtonClick takes the keyboard's place at the same size, from a 260dp
 * default on first run. Clicks go through onClick to the overridable onOtherButtonClick, to
 * showSoftInput or to the send listener, and subclasses hook onKeyboardChanged. Keyboard changes
 * are seen only after init or attachment to a window, and detaching stops the watching.
 */
package com.lordenix.android.widgets.smoothemotionkeyboard;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lordenix.android.R;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.widgets.smoothemotionkeyboard.emotion.view.EmotionEditText;

/**
 * Input bar that switches between the soft keyboard and an "other" panel below it (a media
 * picker, filled in by its owner) in the place of the keyboard, so the screen does not jump. From
 * top to bottom: the edit container (a strip of chosen media, hidden until its owner shows it),
 * the bar (other-panel button, keyboard button, text field, send button) and the other panel,
 * which is as tall as the keyboard last was. Send is enabled while there is text or the strip
 * shows.
 */
public class ChatSoftInputLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Values of showWhat returned by getShowWhat; the code here only tests them for equality.
     */
    public static final int SHOW_NOTHING = 0;
    public static final int SHOW_KEYBOARD = 1;
    public static final int SHOW_OTHER = 16;

    /**
     * Preference key of the last measured keyboard height in pixels, shared by every instance.
     */
    private static final String KEY_KEYBOARD_HEIGHT = "soft_keyboard_height";

    public interface OnShowSoftInputListener {
        void onShowSoftInput();
    }

    private View editContainer;
    private RecyclerView recyclerView;
    private EmotionEditText editText;
    private ImageView btnOther;
    private ImageView btnKeyBoard;
    private View btnSend;
    private RelativeLayout otherView;

    /**
     * Set directly by showSoftInput, hideKeyBoardView and onOtherButtonClick, and by
     * onKeyboardChanged when the watcher sees a change.
     */
    private int showWhat = SHOW_NOTHING;
    /**
     * Last state the watcher reported; onKeyboardChanged fires only when a layout pass differs
     * from it, and setIsKeyboardShow lets callers overwrite it.
     */
    private boolean isKeyboardShow;
    /**
     * In pixels; read from preferences in the constructor, else 260dp.
     */
    private int keyboardHeight;
    private OnClickListener onSendClickListener;
    private OnShowSoftInputListener onShowSoftInputListener;
    private View decorView;
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            // Measured from the screen's bottom, not the window's, so that windows that resize
            // for the keyboard and dialogs shorter than the screen are covered too.
            int covered = getResources().getDisplayMetrics().heightPixels - visible.bottom;
            // Example: a 1920px screen whose visible frame ends at 1100 has 820px covered, above
            // 100dp (300px at density 3), so the keyboard counts as shown; a smaller gap such as a
            // navigation bar stays below it.
            boolean shown = covered > dp(100);
            // Recorded only while shown, so the small gap of the closed state never overwrites the
            // saved height; writing only on change limits preference writes to real resizes.
            if (shown && covered != keyboardHeight) {
                keyboardHeight = covered;
                SPUtils.put(getContext(), KEY_KEYBOARD_HEIGHT, keyboardHeight);
            }
            // Layout passes arrive often, and this comparison turns them into one callback per
            // change.
            if (shown != isKeyboardShow) {
                isKeyboardShow = shown;
                onKeyboardChanged(shown);
            }
        }
    };

    public ChatSoftInputLayout(Context context) {
        this(context, null);
    }

    public ChatSoftInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated with attachToRoot true, so the layout's views sit inside this LinearLayout and
        // the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_soft_input, this, true);
        editContainer = findViewById(R.id.soft_edit_container);
        recyclerView = (RecyclerView) findViewById(R.id.soft_selected_recycler);
        editText = (EmotionEditText) findViewById(R.id.soft_edit_text);
        btnOther = (ImageView) findViewById(R.id.btnOther);
        btnKeyBoard = (ImageView) findViewById(R.id.btnKeyBoard);
        btnSend = findViewById(R.id.btnSend);
        otherView = (RelativeLayout) findViewById(R.id.soft_other_view);
        btnOther.setOnClickListener(this);
        btnKeyBoard.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        // Default is 260dp converted to pixels for this screen's density.
        keyboardHeight = (Integer) SPUtils.get(context, KEY_KEYBOARD_HEIGHT, dp(260));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A visible strip counts as content, so picked media can be sent without text;
                // BottomInputLayout sets the button the same way when picks change.
                btnSend.setEnabled(s.length() > 0 || editContainer.getVisibility() == VISIBLE);
            }
        });
    }

    /**
     * Watches the keyboard of the window whose decor view is given. A layout that is not given one
     * watches its own window once attached.
     */
    public void init(View decorView) {
        // Removing the listener from the previous decor view first keeps a single registration
        // when init is called again.
        if (this.decorView != null) {
            this.decorView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardWatcher);
        }
        this.decorView = decorView;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Used only when no decor view was given; getRootView is the top of this view's own
        // hierarchy.
        if (decorView == null) {
            init(getRootView());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (decorView != null) {
            // Cleared as well, so the next attach registers again through the null check in
            // onAttachedToWindow.
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardWatcher);
            decorView = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (v == btnOther) {
            onOtherButtonClick();
        } else if (v == btnKeyBoard) {
            showSoftInput();
        } else if (v == btnSend) {
            if (onSendClickListener != null) {
                onSendClickListener.onClick(v);
            }
        }
    }

    /**
     * Shows the other panel in place of the keyboard.
     */
    protected void onOtherButtonClick() {
        hideSoftInput();
        // The panel takes the last keyboard height, so the bar stays where the keyboard had put
        // it.
        otherView.getLayoutParams().height = keyboardHeight;
        for (int i = 0; i < otherView.getChildCount(); i++) {
            // Children may still be INVISIBLE from PublishInputLayout's blank placeholder, so they
            // are shown again.
            otherView.getChildAt(i).setVisibility(VISIBLE);
        }
        otherView.setVisibility(VISIBLE);
        // Changing the height on the existing layout params takes effect only with a new layout
        // pass.
        otherView.requestLayout();
        btnOther.setVisibility(GONE);
        btnKeyBoard.setVisibility(VISIBLE);
        showWhat = SHOW_OTHER;
    }

    /**
     * Called when the keyboard appears or goes away.
     */
    protected void onKeyboardChanged(boolean shown) {
        // When the keyboard closes because the other panel opened, showWhat is already SHOW_OTHER
        // and is left alone; only SHOW_KEYBOARD falls back to SHOW_NOTHING.
        if (shown) {
            otherView.setVisibility(GONE);
            btnKeyBoard.setVisibility(GONE);
            btnOther.setVisibility(VISIBLE);
            showWhat = SHOW_KEYBOARD;
            if (onShowSoftInputListener != null) {
                onShowSoftInputListener.onShowSoftInput();
            }
        } else if (showWhat == SHOW_KEYBOARD) {
            showWhat = SHOW_NOTHING;
        }
    }

    public void showSoftInput() {
        // The panel and buttons switch before the keyboard is requested; the text field takes
        // focus first, because the keyboard is shown for that view.
        otherView.setVisibility(GONE);
        btnKeyBoard.setVisibility(GONE);
        btnOther.setVisibility(VISIBLE);
        showWhat = SHOW_KEYBOARD;
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard however it was shown, using the text field's window token.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Closes both the keyboard and the other panel.
     */
    public void hideKeyBoardView() {
        hideSoftInput();
        otherView.setVisibility(GONE);
        btnKeyBoard.setVisibility(GONE);
        btnOther.setVisibility(VISIBLE);
        // Set at once here, without waiting for the watcher to see the keyboard close.
        showWhat = SHOW_NOTHING;
    }

    public int getShowWhat() {
        return showWhat;
    }

    public boolean getIsKeyboardShow() {
        return isKeyboardShow;
    }

    public void setIsKeyboardShow(boolean isKeyboardShow) {
        this.isKeyboardShow = isKeyboardShow;
    }

    public void setOnSendClickListener(OnClickListener listener) {
        onSendClickListener = listener;
    }

    public void setOnShowSoftInputListener(OnShowSoftInputListener listener) {
        onShowSoftInputListener = listener;
    }

    public EmotionEditText getEditText() {
        return editText;
    }

    public View getBtnSend() {
        return btnSend;
    }

    public ImageView getBtnOther() {
        return btnOther;
    }

    public ImageView getBtnKeyBoard() {
        return btnKeyBoard;
    }

    public View getEditContainer() {
        return editContainer;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RelativeLayout getOtherView() {
        return otherView;
    }

    /**
     * In pixels; subclasses size placeholders with it, as PublishInputLayout does for its blank
     * other view.
     */
    protected int getKeyboardHeight() {
        return keyboardHeight;
    }

    protected int dp(int dp) {
        // For example, 100dp at density 2.75 gives 275 pixels.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
