/*
 * Shows a RecyclerView list of ToolInfoEntity rows, each with a logo, name, user count,
 * description and an optional hot or new badge. onCreateViewHolder inflates tool_list_item,
 * ViewHolder caches its views, and onBindViewHolder hands each position to initData, which fills
 * the views and wires a whole-row click. A click is forwarded to the IClickItem registered through
 * setIClickItem, with the entity's type, ID, memo and URL.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.models.ToolInfoEntity;
import com.lordenix.android.utils.StringUtils;

import java.util.List;

public class ToolListAdapter extends RecyclerView.Adapter<ToolListAdapter.ViewHolder> {

    private Activity mActivity;
    private List<ToolInfoEntity> mList;
    private IClickItem mIClickItem;

    public ToolListAdapter(Activity activity, List<ToolInfoEntity> list) {
        mActivity = activity;
        mList = list;
    }

    /**
     * The entity's memo arrives here as tagName, the same text shown as the row name.
     */
    public interface IClickItem{
        void onClickWhole(int type,int id,String tagName,String url);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tool_list_item, viewGroup, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        initData(viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    private void initData(ViewHolder viewHolder, int position){
        // For a null list or an out-of-range position, the method returns without touching the
        // holder, so the row keeps whatever it showed before. A null entity is skipped the same
        // way.
        if (mList == null || (position >= mList.size())) {
            return;
        }
        final ToolInfoEntity toolInfoEntity = mList.get(position);
        if(toolInfoEntity!=null){
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one registered after binding still
                    // receives clicks from rows already on screen.
                    if(mIClickItem!=null){
                        mIClickItem.onClickWhole(toolInfoEntity.getType(),toolInfoEntity.getID(),
                                toolInfoEntity.getMemo(),toolInfoEntity.getUrl());
                    }
                }
            });
            viewHolder.tool_name.setText(toolInfoEntity.getMemo());
            // The access count is formatted into R.string.tool_user_count.
            viewHolder.tool_user_count.setText(mActivity.getString(R.string.tool_user_count, toolInfoEntity.getAccessCount()));
            viewHolder.tool_description.setText(toolInfoEntity.getDesc());
            // A non-empty list image is expanded by StringUtils.getPicHttpUrl and parsed into a
            // URI for Fresco. Otherwise the default logo's resource URI is used, so every bind
            // replaces a recycled row's previous logo.
            if(!StringUtils.isEmpty(toolInfoEntity.getListImg())){
                Uri uri = Uri.parse(StringUtils.getPicHttpUrl(toolInfoEntity.getListImg()));
                viewHolder.tool_logo.setImageURI(uri);
            }else{
                viewHolder.tool_logo.setImageURI(StringUtils.getResourceUri(R.mipmap.circle_logo_default));
            }

            // Tag "1" shows only tool_hot, "3" shows only tool_new, and any other tag hides both.
            // Every branch sets both views because holders are reused across rows.
            if(toolInfoEntity.getTag().equals("1")){
                viewHolder.tool_hot.setVisibility(View.VISIBLE);
                viewHolder.tool_new.setVisibility(View.GONE);
            }else if(toolInfoEntity.getTag().equals("3")){
                viewHolder.tool_hot.setVisibility(View.GONE);
                viewHolder.tool_new.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tool_hot.setVisibility(View.GONE);
                viewHolder.tool_new.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The six views are looked up once per inflated row and then reused on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView tool_logo;
        public TextView tool_name;
        public TextView tool_user_count;
        public TextView tool_description;
        public ImageView tool_hot;
        public ImageView tool_new;

        public ViewHolder(View item) {
            super(item);
            tool_logo = (SimpleDraweeView) item.findViewById(R.id.tool_logo);
            tool_name = (TextView) item.findViewById(R.id.tool_name);
            tool_user_count = (TextView) item.findViewById(R.id.tool_user_count);
            tool_description = (TextView) item.findViewById(R.id.tool_description);
            tool_hot = (ImageView) item.findViewById(R.id.tool_hot);
            tool_new = (ImageView) item.findViewById(R.id.tool_new);
        }
    }

    /**
     * Passing null stops forwarding clicks, because each click checks for a listener first.
     */
    public void setIClickItem(IClickItem IClickItem){
        mIClickItem = IClickItem;
    }
}
