/*
 * Binds MediaItem videos to rows showing a thumbnail, a file name and a "mm:ss size" line, with a
 * check box shown only in multi-select mode. Check marks live in selectStatus, keyed by row
 * position. The adapter never changes them on a tap. It only reports taps through IClickItem, and
 * the caller writes marks back with putHashMapStatus or the select-all methods. setDatas clears
 * all marks because positions no longer mean the same rows after the data changes.
 */
package com.lordenix.android.tool.recorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordenix.android.R;
import com.lordenix.android.tool.recorder.models.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the recordings in one folder: a frame of the video, its file name, length and size.
 * In multi-select mode each row shows a check box whose state is kept by position.
 */
public class RecorderAdapter extends BaseAdapter {

    /**
     * Callbacks receive the row's holder and position, so the caller can read or set that row's
     * check box directly.
     */
    public interface IClickItem {
        void onClickCheckBox(FileHolder fileHolder, int position);

        void onClickItem(FileHolder fileHolder, int position);

        void onLongClickItem(FileHolder fileHolder, int position);
    }

    private final Context context;
    private List<MediaItem> datas = new ArrayList<MediaItem>();
    /**
     * A missing key counts as unchecked, so clearing the map and putting false give the same
     * result on screen.
     */
    private final HashMap<Integer, Boolean> selectStatus = new HashMap<Integer, Boolean>();
    private boolean isMulMode = false;
    private IClickItem iClickItem;

    public RecorderAdapter(Context context) {
        this.context = context;
    }

    public void setiClickItem(IClickItem iClickItem) {
        this.iClickItem = iClickItem;
    }

    /**
     * New data clears every check mark.
     */
    public void setDatas(List<MediaItem> datas) {
        // The list is kept by reference, not copied.
        this.datas = datas;
        selectStatus.clear();
        notifyDataSetChanged();
    }

    /**
     * Only the check boxes' visibility changes here. Marks made before the switch stay in the map.
     */
    public void setMulMode(boolean isMulMode) {
        this.isMulMode = isMulMode;
        notifyDataSetChanged();
    }

    public void setAllSelectTrue() {
        for (int i = 0; i < datas.size(); i++) {
            // Marks every current position from 0 to size minus 1. With three videos the keys are
            // 0, 1 and 2.
            selectStatus.put(i, true);
        }
        notifyDataSetChanged();
    }

    public void setAllSelectFalse() {
        selectStatus.clear();
        notifyDataSetChanged();
    }

    public void putHashMapStatus(int position, boolean isChecked) {
        // Tapping a check box flips it on screen by itself, so this call is what keeps the map in
        // step with the box.
        selectStatus.put(position, isChecked);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public MediaItem getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FileHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tool_recorder_item_recorder_file, parent, false);
            holder = new FileHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.file_thumb);
            holder.name = (TextView) convertView.findViewById(R.id.file_name);
            holder.info = (TextView) convertView.findViewById(R.id.file_info);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.file_check);
            convertView.setTag(holder);
        } else {
            holder = (FileHolder) convertView.getTag();
        }
        MediaItem item = datas.get(position);
        String path = item.getImagePath();
        Glide.with(context).load(new File(path)).into(holder.thumb);
        // The name is the text after the last '/': "/a/b/rec.mp4" gives "rec.mp4". A path with no
        // '/' shows whole, because lastIndexOf returns -1.
        holder.name.setText(path.substring(path.lastIndexOf('/') + 1));
        // Milliseconds are cut to whole seconds. For example, 125400 ms gives 125 s, which shows
        // as "02:05", and 3145728 bytes shows as "3.0M".
        long seconds = item.getDuration() / 1000;
        holder.info.setText(String.format(Locale.CHINA, "%02d:%02d  %.1fM", seconds / 60, seconds % 60,
                item.getSize() / 1024f / 1024f));
        holder.checkBox.setVisibility(isMulMode ? View.VISIBLE : View.GONE);
        // The map gives null for a position that was never marked, and the null check treats that
        // as unchecked.
        Boolean checked = selectStatus.get(position);
        holder.checkBox.setChecked(checked != null && checked);

        // The listeners are set again on every bind so they capture this bind's position and
        // holder. A recycled row would otherwise report the position it showed before.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iClickItem != null) {
                    iClickItem.onClickCheckBox(holder, position);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iClickItem != null) {
                    iClickItem.onClickItem(holder, position);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (iClickItem != null) {
                    iClickItem.onLongClickItem(holder, position);
                }
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });
        return convertView;
    }

    public static class FileHolder {
        ImageView thumb;
        TextView name;
        TextView info;
        /**
         * Only the check box is public, so callers outside the package can read or change it from
         * the holder passed to IClickItem.
         */
        public CheckBox checkBox;
    }
}
