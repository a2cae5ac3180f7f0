/*
 * Callback that receives a clicked item's view and its position.
 */
package com.lordenix.android.widgets.gpu;

import android.view.View;

public interface ReyclerViewItemClickListener {
    public void onItemClick(View view, int pos);
}
