/*
 * Shows filter preview thumbnails and draws a border drawable behind the one whose position equals
 * mSelectedPostion. Clicks on a thumbnail go to an external ReyclerViewItemClickListener, and the
 * adapter never changes the selection itself. The border therefore moves only after
 * setSelectedPostion is called and the affected items are bound again.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lordenix.android.R;
import com.lordenix.android.utils.L;
import com.lordenix.android.widgets.gpu.ReyclerViewItemClickListener;

import java.util.List;

public class PublishFilterThumbAdapter extends RecyclerView.Adapter<PublishFilterThumbAdapter.ViewHolder> {

    private Activity mActivity;
    private List<String> mList;
    private ReyclerViewItemClickListener mReyclerViewItemClickListener;

    public int getSelectedPostion() {
        return mSelectedPostion;
    }

    /**
     * Only stores the index and notifies nothing, so the highlight changes the next time the
     * affected items are bound.
     */
    public void setSelectedPostion(int isSelectedPostion) {
        this.mSelectedPostion = isSelectedPostion;
    }

    /**
     * Starts at 0 because int fields default to zero, so the first thumbnail is highlighted until
     * this is changed.
     */
    private int mSelectedPostion;

    public PublishFilterThumbAdapter(Activity activity, List<String> list) {
        mActivity = activity;
        mList = list;
    }

    public void setReyclerViewItemClickListener(ReyclerViewItemClickListener itemClickListener) {
        mReyclerViewItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false keeps the thumbnail layout's own layout
        // params.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.publish_thumb, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mSelectedPostion == position) {
            holder.mImageView.setBackgroundResource(R.drawable.bg_imageview_border);
        } else {
            // Resource id 0 clears any border left over on a recycled holder.
            holder.mImageView.setBackgroundResource(0);
        }
        Glide.with(mActivity).load(mList.get(position))
                .centerCrop().crossFade().into(holder.mImageView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.tb_hsv_iv);
            // The listener sits on the ImageView, so the v passed on is the image, not the item
            // root.
            mImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            L.d("ViewHolder onclick");
            // Without a registered listener, clicks are ignored.
            if (mReyclerViewItemClickListener != null) {
                mReyclerViewItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
