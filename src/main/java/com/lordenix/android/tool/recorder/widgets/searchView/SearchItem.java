/*
 * Lets an item decide whether it matches a search constraint.
 */
package com.lordenix.android.tool.recorder.widgets.searchView;

public interface SearchItem {
    boolean match(CharSequence constraint);
}
