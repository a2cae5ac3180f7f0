/*
 * Feeds a list of albums to a spinner-style chooser. getView inflates one row per album, reuses it
 * through a view holder, and fills in the name, the count in parentheses and a cover picture.
 * coverPath picks the cover from the album's items, and Glide loads it over a colour placeholder.
 * Albums with no usable path show that colour alone.
 */
package com.lordenix.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordenix.android.R;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.widgets.smoothemotionkeyboard.ImageBucket;

import java.util.List;

/**
 * Album chooser of the photo pickers: each row shows an album's cover (its first picture), name
 * and item count.
 */
public class PhotoSelectSpinnerAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference, not copied; a null list reads as empty in getCount.
     */
    private List<ImageBucket> mBuckets;

    public PhotoSelectSpinnerAdapter(Context context, List<ImageBucket> buckets) {
        mContext = context;
        mBuckets = buckets;
    }

    @Override
    public int getCount() {
        return mBuckets == null ? 0 : mBuckets.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ImageBucket itself, so a selection listener can cast the item back.
        return mBuckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Rows are built once and recycled; the Holder stored as the row's tag saves three
        // findViewById calls on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_select_spinner, parent, false);
            holder = new Holder();
            holder.cover = (ImageView) convertView.findViewById(R.id.spinner_bucket_cover);
            holder.name = (TextView) convertView.findViewById(R.id.spinner_bucket_name);
            holder.count = (TextView) convertView.findViewById(R.id.spinner_bucket_count);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImageBucket bucket = mBuckets.get(position);
        holder.name.setText(bucket.bucketName);
        // A bucket whose count is 12 shows "(12)" beside its name.
        holder.count.setText("(" + bucket.count + ")");
        String cover = coverPath(bucket);
        // The colour from ToolUtils.getColorBg shows while Glide loads the cover, and it is set
        // directly when the album has no cover path.
        if (cover != null) {
            Glide.with(mContext).load(cover).centerCrop().placeholder(ToolUtils.getColorBg()).into(holder.cover);
        } else {
            holder.cover.setImageResource(ToolUtils.getColorBg());
        }
        return convertView;
    }

    /**
     * Thumbnail, else full path, of the album's first real item (the camera tile has neither).
     */
    private static String coverPath(ImageBucket bucket) {
        // Items are checked in order and the first usable path wins. An item with only an image
        // path supplies that path, and an item with neither path is skipped.
        if (bucket.imageList != null) {
            for (PublishPhotoItem item : bucket.imageList) {
                String path = item.getThumbnailPath() != null ? item.getThumbnailPath() : item.getImagePath();
                if (path != null) {
                    return path;
                }
            }
        }
        return null;
    }

    /**
     * Views of one row, kept as that row's tag.
     */
    private static class Holder {
        ImageView cover;
        TextView name;
        TextView count;
    }
}
