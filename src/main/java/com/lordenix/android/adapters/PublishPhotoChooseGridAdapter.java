/*
 * Shows the chosen media as a grid of thumbnails and opens a different screen when one is tapped.
 * Video items (type 2) open the video preview with "isSelected" set. Otherwise mType decides: 0
 * opens PublishFilterActivity with every path in Bimp's selection plus the tapped position, and 1
 * opens the photo preview. The list is held by reference and can be swapped with setDatalist.
 */
package com.lordenix.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lordenix.android.R;
import com.lordenix.android.activities.PublishFilterActivity;
import com.lordenix.android.activities.PublishPhotoPreviewActivity;
import com.lordenix.android.activities.PublishVideoPreviewActivity;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;

import java.util.ArrayList;
import java.util.List;

public class PublishPhotoChooseGridAdapter extends RecyclerView.Adapter<PublishPhotoChooseGridAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<PublishPhotoItem> mDatas;
    private Context mContext;
    /**
     * 0 sends non-video taps to the filter screen and 1 sends them to the photo preview; any other
     * value opens the filter screen with no extras.
     */
    private int mType;
    /**
     * Rebuilt on every filter-screen tap, so it always reflects Bimp's selection at the moment of
     * the click.
     */
    private List<String> selectedUriList;

    public PublishPhotoChooseGridAdapter(Context context, List<PublishPhotoItem> datats, int type) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mDatas = datats;
        mType = type;
    }

    /**
     * Replaces the reference without notifying, so the caller has to call a notify method for the
     * grid to redraw.
     */
    public void setDatalist(List<PublishPhotoItem> list) {
        mDatas = list;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_published_choose_grid, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.item_choose_grid_image);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        L.i("PublishPhotoChooseGridAdapter viewHolder--"+i);
        final PublishPhotoItem item = mDatas.get(i);
        // Uses the full image only when the thumbnail path is null; a thumbnail path that is set
        // is loaded even if its file is gone.
        String path = item.getThumbnailPath();
        if (path == null) {
            path = item.getImagePath();
        }
        // Null or empty paths skip the load, so a recycled cell can keep showing the previous
        // item's image.
        if (path != null && !path.isEmpty()) {
            Glide.with(mContext).load(path).centerCrop().crossFade().error(ToolUtils.getColorBg()).into(viewHolder.mImg);
        }
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Class mClass = PublishFilterActivity.class;
                if (item.getImgType() == 2) {
                    mClass = PublishVideoPreviewActivity.class;
                    Bundle bundle = new Bundle();
                    bundle.putString("mImagePath", item.getImagePath());
                    bundle.putBoolean("isSelected", true);
                    intent.putExtras(bundle);
                } else if (mType == 0) {
                    selectedUriList = new ArrayList<>();
                    // Collects thumbnail-or-image paths in Bimp's selection order, so index i
                    // lines up with the filter screen's list only when this grid shows that same
                    // selection.
                    for (int d = 0; d < Bimp.getSelectedPhotoListSize(); d++) {
                        PublishPhotoItem selectedItem = Bimp.selectedPhotoList.get(d);
                        String path = selectedItem.getThumbnailPath();
                        if (path == null) {
                            path = selectedItem.getImagePath();
                        }
                        selectedUriList.add(path);
                    }
                    intent.putStringArrayListExtra("selectedUriList", (ArrayList<String>) selectedUriList);
                    intent.putExtra("selectedPosition", i);
                } else if (mType == 1) {
                    mClass = PublishPhotoPreviewActivity.class;
                    Bundle bundle = new Bundle();
                    bundle.putString("mImagePath", item.getImagePath());
                    intent.putExtras(bundle);
                }
                // The target class is set last because the branches above may replace the default
                // filter screen.
                intent.setClass(mContext, mClass);
                mContext.startActivity(intent);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
