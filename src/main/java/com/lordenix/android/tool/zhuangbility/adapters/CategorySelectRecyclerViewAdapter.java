/*
 * RecyclerView adapter that binds each SynthesisGroupEntity of the caller's list to one inflated
 * cell. onCreateViewHolder inflates the layout, and the holder looks up the image and text views
 * once. onBindViewHolder fills those views from the entity at the position and sets a fresh click
 * listener. The adapter keeps the caller's list itself rather than a copy, so the item count
 * follows that list.
 */
package com.lordenix.android.tool.zhuangbility.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.tool.zhuangbility.model.SynthesisGroupEntity;
import com.lordenix.android.utils.StringUtils;

import java.util.List;

/**
 * Cells of the template groups on the tool's main screen: the group's picture and name. A tap
 * hands the group's id and name to the listener.
 */
public class CategorySelectRecyclerViewAdapter extends RecyclerView.Adapter<CategorySelectRecyclerViewAdapter.GroupHolder> {

    public interface IClickItem {
        void onClickWhole(int groupId, String groupName);
    }

    private final Context mContext;
    private final List<SynthesisGroupEntity> mList;
    /**
     * Stays null until setIClickItem is called; taps before then do nothing.
     */
    private IClickItem mIClickItem;

    public CategorySelectRecyclerViewAdapter(Context context, List<SynthesisGroupEntity> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setIClickItem(IClickItem iClickItem) {
        this.mIClickItem = iClickItem;
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell itself; parent is passed only
        // so the layout's params resolve.
        return new GroupHolder(LayoutInflater.from(mContext).inflate(R.layout.zhuangbility_item_group, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        // Final so the listener below captures this entity. Each bind replaces the listener on a
        // recycled itemView, so a tap reports the entity of the latest bind.
        final SynthesisGroupEntity entity = mList.get(position);
        // The stored image path goes through StringUtils.getPicHttpUrl before it is parsed into a
        // Uri.
        holder.groupImg.setImageURI(Uri.parse(StringUtils.getPicHttpUrl(entity.getGroupImg())));
        holder.groupName.setText(entity.getGroupName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still receives taps.
                if (mIClickItem != null) {
                    mIClickItem.onClickWhole(entity.getGroupId(), entity.getGroupName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView groupImg;
        TextView groupName;

        GroupHolder(View itemView) {
            super(itemView);
            // Both lookups happen once per holder, not on every bind.
            groupImg = (SimpleDraweeView) itemView.findViewById(R.id.group_img);
            groupName = (TextView) itemView.findViewById(R.id.group_name);
        }
    }
}
