/*
 * Lays out media items as rounded pictures sized to each item's aspect ratio, and starts
 * DetailImageActivity with the whole list and the tapped position. getView reuses rows through the
 * ViewHolder stored in the view tag. It works out the slot size from the shared static screen
 * sizes and clears any earlier load, then loads images (types 1 and 1025) with Glide or video
 * thumbnails (type 4) through DisplayUtils.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.activities.DetailImageActivity;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.widgets.RoundedCornersTransformation;

import java.io.Serializable;
import java.util.List;

public class DetailImageListAdapter extends BaseAdapter {

    private List<MediaItem> datas;
    private Activity activity;
    /**
     * Static fields holding the screen width less 20dp and the screen height in pixels.
     * initPhotoWidth fills them on the first getView, and every instance then shares them.
     */
    static int PHOTO_WITH = 0;
    static int PHOTO_HEIGHT = 0;

    /**
     * Keeps the list it is given as its data, so clearData and the viewer intent work on that same
     * list.
     */
    public DetailImageListAdapter(Activity activity, List<MediaItem> mediaItems) {
        this.activity = activity;
        this.datas = mediaItems;
    }

    /**
     * Empties the backing list in place; callers must refresh the view themselves.
     */
    public void clearData() {
        if (datas != null) {
            datas.clear();
        }
    }

    private void initPhotoWidth() {
        if (PHOTO_WITH == 0) {
            PHOTO_WITH = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dip2px(activity, 20);
            PHOTO_HEIGHT = DisplayUtils.getScreenHeight(activity);
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the MediaItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.detail_image_list_item, null);
            holder.dynamic_picture = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_picture);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initPhotoWidth();
        int p_width = PHOTO_WITH; //单张图宽度
        int p_height = PHOTO_HEIGHT;
        int corner = 4;
        MediaItem item = datas.get(position);
        int picWidth = item.getWidth();
        int picHeight = item.getHeight();
        // Without both stored dimensions, the slot stays screen width by screen height, and
        // picHeight becomes the screen height for the URL choice below. Otherwise the height
        // scales with the aspect ratio. For example, a 1000×500 item on a 1060px slot gives
        // 1060*500/1000 = 530. Items under 100px wide keep their own size, and items under 350px
        // wide get corner 3 instead of 4.
        if (picWidth == 0 || picHeight == 0) {
            picHeight = p_height;
        } else {
            p_height = p_width * picHeight / picWidth;

            if (picWidth < 100) {
                p_width = picWidth;
                p_height = picHeight;
            }
            if(picWidth<350){
                corner = 3;
            }
        }
        // Cancels any Glide load pending on this recycled view and blanks it, so the previous
        // row's picture is not shown while the new one loads.
        Glide.clear(holder.dynamic_picture);
        holder.dynamic_picture.setImageDrawable(null);
        switch (item.getType()) {
            case 1:
            case 1025:
                String url = "";
                // Pictures taller than 2048px use the plain URL rather than one formatted to the
                // slot size.
                if (picHeight > 2048) {
                    url = StringUtils.getPicHttpUrl(item.getUrl());
                } else {
                    url = StringUtils.getFormattedPicUrl2W(item.getUrl(), p_width, p_height);
                }
                if (!TextUtils.isEmpty(url)) {
                    // Loads through the application context; override fixes the decoded size to
                    // the slot before centerCrop and the rounded-corner transform are applied.
                    Glide.with(activity.getApplicationContext())
                            .load(url)
                            .placeholder(ToolUtils.getColorBg())
                            .override(p_width, p_height)
                            .centerCrop()
                            .bitmapTransform(new RoundedCornersTransformation(activity.getApplicationContext(), corner, 0))
                            .crossFade()
                            .into(holder.dynamic_picture);
                }

                break;
            case 4:
                String videoThumb = StringUtils.getPicHttpUrl(item.getUrl());

                if (!TextUtils.isEmpty(videoThumb)) {
                    DisplayUtils.setAutoPlayDraweeView(videoThumb, p_width, p_height, holder.dynamic_picture);
                }
                break;
            default:
                break;
        }

        holder.dynamic_picture.setVisibility(View.VISIBLE);
        // Applies the computed slot size whether or not a load was started; LinearLayout params
        // are used for the picture.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(p_width, p_height);
        holder.dynamic_picture.setLayoutParams(params);


        holder.dynamic_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(activity, DetailImageActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("index", position);
                // The cast requires the list itself to be Serializable, and its items must
                // serialize for the intent to be delivered.
                intent.putExtra("data", (Serializable) datas);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    @SuppressWarnings("unused")
    private void setViewSizeX(View v, int size) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = size;
        v.setLayoutParams(lp);
    }

    @SuppressWarnings("unused")
    private void setViewSizeY(View v, int size) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = size;
        v.setLayoutParams(lp);
    }

    public final class ViewHolder {
        private SimpleDraweeView dynamic_picture;
    }
}
