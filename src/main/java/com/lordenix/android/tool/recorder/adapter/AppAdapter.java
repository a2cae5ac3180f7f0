/*
 * Binds AppInfo entries to icon-and-name rows, using the list held in FakeSearchAdapter's items
 * field. setDatas replaces that list's contents in place and redraws. getView reuses rows through
 * a ViewHolder kept in each row's tag.
 */
package com.lordenix.android.tool.recorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.tool.recorder.models.AppInfo;
import com.lordenix.android.tool.recorder.widgets.searchView.FakeSearchAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of icon and name for the apps that can be recorded. Filtering refills the list that was
 * passed in, so the caller's list always matches the rows on screen.
 */
public class AppAdapter extends FakeSearchAdapter<AppInfo> {

    private final LayoutInflater inflater;

    public AppAdapter(Context context, List<AppInfo> items) {
        super(items);
        inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<AppInfo> datas) {
        // The copy is needed when the caller passes the very list the adapter holds. Clearing
        // items first would also empty datas, and addAll would then add nothing.
        List<AppInfo> copy = new ArrayList<AppInfo>(datas);
        items.clear();
        items.addAll(copy);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tool_recorder_item_app, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            // The tag keeps the looked-up views with the row, so a recycled row skips findViewById
            // on its next bind.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppInfo appInfo = getItem(position);
        holder.icon.setImageDrawable(appInfo.getAppIcon());
        holder.name.setText(appInfo.getAppName());
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
