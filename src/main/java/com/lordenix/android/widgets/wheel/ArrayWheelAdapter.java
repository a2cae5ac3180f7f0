/*
 * Holds an array of items and a text colour for WheelView, which asks for the count, each item's
 * text and the colour while it measures and draws.
 */
package com.lordenix.android.widgets.wheel;

import android.content.Context;

/**
 * The items of a {@link WheelView}, from an array; each shows as its toString().
 */
public class ArrayWheelAdapter<T> {

    private static final int DEFAULT_TEXT_COLOR = 0xFF585858;

    private final T[] items;
    private int textColor = DEFAULT_TEXT_COLOR;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        T item = items[index];
        // A null element shows as an empty string instead of the word "null".
        return item == null ? "" : item.toString();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
