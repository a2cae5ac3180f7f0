package com.lordenix.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.models.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Circle tabs in the drag-to-reorder grid of the home screen. It keeps its own copy of the list,
 * which DynamicGridView reorders while dragging, so the pager's list only changes once the order
 * is saved. The first limit items are fixed and drawn greyed; the circle shown in the pager is
 * highlighted.
 */
public class DynamicGridAdapter extends BaseAdapter {

    private static final int COLOR_CURRENT = Color.rgb(0xFF, 0x6B, 0x3B);
    private static final int COLOR_NORMAL = Color.rgb(0x58, 0x58, 0x58);
    private static final int COLOR_FIXED = Color.rgb(0xAA, 0xAA, 0xAA);

    private Context mContext;
    private final List<Object> mItems = new ArrayList<>();
    private int mLimit;
    private int mCurrentShowId;

    /**
     * columnCount is the grid's number of columns, which the grid's own layout sets.
     */
    public DynamicGridAdapter(Context context, List<ChannelItem> items, int columnCount) {
        mContext = context;
        mItems.addAll(items);
    }

    public void set(List<ChannelItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The live list in grid order.
     */
    public List<Object> getItems() {
        return mItems;
    }

    public void setLimit(int limit) {
        mLimit = limit;
        notifyDataSetChanged();
    }

    public void setCurrentShowId(int topicId) {
        mCurrentShowId = topicId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView title;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_grid, parent, false);
            title = (TextView) convertView.findViewById(R.id.grid_item_title);
            convertView.setTag(title);
        } else {
            title = (TextView) convertView.getTag();
        }
        ChannelItem item = (ChannelItem) mItems.get(position);
        title.setText(item.getTitle());
        if (item.getTopicId() == mCurrentShowId) {
            title.setTextColor(COLOR_CURRENT);
        } else if (position < mLimit) {
            title.setTextColor(COLOR_FIXED);
        } else {
            title.setTextColor(COLOR_NORMAL);
        }
        return convertView;
    }
}
