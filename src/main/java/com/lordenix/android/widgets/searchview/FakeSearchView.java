/*
 * Inflates fake_search_view into this FrameLayout, finds its EditText and registers this view as
 * that field's text watcher and editor action listener. Edits reach the listener through
 * onTextChanged, and the search action or an Enter key press reaches it through onEditorAction.
 * The layout must contain an EditText with the id wrapped_search, or the constructor fails on a
 * null field.
 */
package com.lordenix.android.widgets.searchview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordenix.android.R;

/**
 * A search box: every change of its text goes to onSearch, the keyboard's search key to
 * onSearchHint. Its field has the id wrapped_search; an android:hint set on this view is shown
 * in it.
 */
public class FakeSearchView extends FrameLayout implements TextWatcher, TextView.OnEditorActionListener {

    private final EditText wrappedSearch;
    private OnSearchListener searchListener;

    public FakeSearchView(Context context) {
        this(context, null);
    }

    public FakeSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FakeSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.fake_search_view, this, true);
        wrappedSearch = (EditText) findViewById(R.id.wrapped_search);
        // Reads only android:hint from the attributes. When none is set, getText returns null and
        // the field shows no hint. The TypedArray is recycled right after use.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        wrappedSearch.setHint(a.getText(0));
        a.recycle();
        wrappedSearch.addTextChangedListener(this);
        wrappedSearch.setOnEditorActionListener(this);
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public CharSequence getSearchText() {
        return wrappedSearch.getText();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (searchListener != null) {
            // This also runs for text set from code, since the watcher sees every change.
            searchListener.onSearch(this, s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter arrives with an unset actionId and a key event. Only the key-down counts, so one
        // press fires once.
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
            if (searchListener != null) {
                searchListener.onSearchHint(this, v.getText());
            }
            // Returning true consumes the action, so the default handling does not also run.
            return true;
        }
        // Other actions, such as Next or Done, go on to the default handling.
        return false;
    }

    public interface OnSearchListener {
        /**
         * The text changed; constraint is the whole new text.
         */
        void onSearch(FakeSearchView fakeSearchView, CharSequence constraint);

        /**
         * The keyboard's search key was pressed.
         */
        void onSearchHint(FakeSearchView fakeSearchView, CharSequence constraint);
    }
}
