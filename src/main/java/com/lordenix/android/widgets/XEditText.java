/*
 * Regroups the text after each user edit. Formatter strips the separators, regroups the rest and
 * writes the result back with formatting set, so it ignores its own nested change events. A
 * backspace over a separator also removes the digit before it, and the cursor then stays after the
 * same digit. Every other watcher added is wrapped so that it hears only user edits.
 */
package com.lordenix.android.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText for a mobile number that groups the digits 3-4-4 with spaces while typing, e.g.
 * "138 0013 8000". Readers strip the spaces to get the number.
 */
public class XEditText extends EditText {

    private static final int[] PATTERN = {3, 4, 4};
    private static final char SEPARATOR = ' ';
    /**
     * True only while afterTextChanged writes the formatted text back.
     */
    private boolean formatting;
    /**
     * Index of a separator the user just removed with a single-character delete, or -1.
     */
    private int deletedSeparator = -1;

    public XEditText(Context context) {
        this(context, null);
    }

    public XEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextChangedListener(new Formatter());
    }

    private class Formatter implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            deletedSeparator = !formatting && count == 1 && after == 0 && s.charAt(start) == SEPARATOR ? start : -1;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (formatting) {
                return;
            }
            String text = s.toString();
            int cursor = -1;
            // Deleting the space in "138 0013" at index 3 gives "1380013"; removing index 2 as
            // well gives "130013" with cursor 2, which formats as "130 013" with the cursor after
            // "13". Index 0 is skipped because no character precedes it.
            if (deletedSeparator > 0) {
                text = text.substring(0, deletedSeparator - 1) + text.substring(deletedSeparator);
                cursor = deletedSeparator - 1;
            }
            deletedSeparator = -1;
            String formatted = format(text);
            if (!formatted.equals(s.toString())) {
                formatting = true;
                s.replace(0, s.length(), formatted);
                formatting = false;
                // After any other edit the cursor goes to the end; otherwise positionAfter maps
                // the count of digits before the cursor onto the formatted text.
                setSelection(cursor < 0 ? s.length() : positionAfter(formatted,
                        text.substring(0, cursor).replace(String.valueOf(SEPARATOR), "").length()));
            }
        }
    }

    /**
     * Other watchers hear each change once, with the formatted text: the change the formatting makes
     * inside a change is not passed on again.
     */
    @Override
    public void addTextChangedListener(final TextWatcher watcher) {
        // The Formatter goes in unwrapped so that it still sees its own write-back and can stop
        // there; the wrapper hides all three callbacks while formatting is true.
        super.addTextChangedListener(watcher instanceof Formatter ? watcher : new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!formatting) {
                    watcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!formatting) {
                    watcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) {
                    watcher.afterTextChanged(s);
                }
            }
        });
    }

    /**
     * Index just past the chars-th non-separator character: positionAfter("138 0013", 4) skips the
     * space and returns 5, and chars 0 returns 0.
     */
    private static int positionAfter(String text, int chars) {
        int i = 0;
        for (; i < text.length() && chars > 0; i++) {
            if (text.charAt(i) != SEPARATOR) {
                chars--;
            }
        }
        return i;
    }

    /**
     * Keeps the characters other than the separator and puts a separator after each group of the
     * pattern that is followed by more characters.
     */
    private static String format(String text) {
        String raw = text.replace(String.valueOf(SEPARATOR), "");
        StringBuilder sb = new StringBuilder();
        int index = 0;
        // Characters past the last group are appended without a separator: 12 digits give "138
        // 0013 80001", and "1380" gives "138 0".
        for (int group = 0; group < PATTERN.length && index < raw.length(); group++) {
            int end = Math.min(raw.length(), index + PATTERN[group]);
            sb.append(raw, index, end);
            index = end;
            if (index < raw.length() && group < PATTERN.length - 1) {
                sb.append(SEPARATOR);
            }
        }
        sb.append(raw.substring(index));
        return sb.toString();
    }
}
