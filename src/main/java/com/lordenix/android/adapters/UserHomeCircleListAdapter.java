/*
 * Binds CircleEntity items into a RecyclerView, where each row shows a logo, a title and a
 * joined-member count. onCreateViewHolder inflates recyclerview_userhome_circlelist, the
 * ViewHolder caches its three views, and onBindViewHolder fills them from the entity at that
 * position.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.models.CircleEntity;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToolUtils;

import java.util.List;

public class UserHomeCircleListAdapter extends RecyclerView.Adapter<UserHomeCircleListAdapter.ViewHolder> {
    private List<CircleEntity> mList;
    private Activity mActivity;

    public UserHomeCircleListAdapter(Activity activity, List<CircleEntity> list) {
        mList = list;
        mActivity = activity;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView uhcrv_logo;
        public TextView uhcrv_title;
        public TextView uhcrv_addition;
        public ViewHolder(View view) {
            super(view);
            uhcrv_logo = (SimpleDraweeView) view.findViewById(R.id.uhcrv_logo);
            uhcrv_title = (TextView) view.findViewById(R.id.uhcrv_title);
            uhcrv_addition = (TextView) view.findViewById(R.id.uhcrv_addition);
        }
    }

    /**
     * The position serves as the item id, so ids change whenever the list order changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // A null entity leaves the recycled row's previous content in place.
        final CircleEntity circleEntity = mList.get(i);
        if (circleEntity != null) {
            L.d("onBindViewHolder" + circleEntity.toString());
            viewHolder.uhcrv_title.setText(circleEntity.getTitle());
            // ToolUtils.formatNum formats the attention count, and the result is inserted into
            // R.string.cc_joined_num.
            String joinedCount = ToolUtils.formatNum(circleEntity.getAttentionCount());
            L.d("joinedCount = " + joinedCount);
            viewHolder.uhcrv_addition.setText(mActivity.getString(R.string.cc_joined_num, joinedCount));
            // 42dp is converted to pixels and used as both the width and the height passed to
            // getFormattedPicUrl, so the requested image matches the logo's displayed size.
            int winorHeight = ToolUtils.dip2px(mActivity, 42.0F);
            String logoImg = StringUtils.getFormattedPicUrl(circleEntity.getLogoImg(), winorHeight, winorHeight);
            // When getFormattedPicUrl returns null, no image URI is set.
            if (logoImg != null) {
                viewHolder.uhcrv_logo.setImageURI(Uri.parse(logoImg));
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null parent, the inflated row gets no layout params from the RecyclerView at this
        // point.
        View view = View.inflate(viewGroup.getContext(), R.layout.recyclerview_userhome_circlelist, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

}
