/*
 * Fills a grid of pictures from a list of URL strings, reusing a tagged ViewHolder for each
 * recycled cell. Each string is turned into a full picture URL. A null result shows the solid
 * colour background, and any other URL is loaded by Glide with a cross-fade over that same colour.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lordenix.android.R;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.StringUtils;

import java.util.List;

public class CircleDetailsDynamicGridViewAdapter extends BaseAdapter {

    private List<String> mList;
    private Activity mActivity;
    /**
     * Refers only to the holder of the last bound cell and is reassigned on every getView call.
     */
    private ViewHolder mHolder;

    public CircleDetailsDynamicGridViewAdapter(Activity activity, List<String> list) {
        this.mList = list;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        // A null list shows no cells.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.gridview_dynamic_pic,parent,false);
            mHolder = initView(convertView);
            convertView.setTag(mHolder);
        }else{
            mHolder = (ViewHolder) convertView.getTag();
        }
        // The bounds check skips binding, leaving the cell as it was, if the list shrank between
        // the count and this call.
        if (mList != null && position < mList.size()){
            String mediaUrl = StringUtils.getPicHttpUrl(mList.get(position));
            // A null URL sets the colour directly instead of starting a load, so the cell still
            // gets a background.
            if(mediaUrl == null){
                mHolder.grid_image.setImageResource(DisplayUtils.getColorBg());
            }else{
                Glide.with(mActivity)
                        .load(mediaUrl)
                        .crossFade()
                        .placeholder(DisplayUtils.getColorBg())
                        .into(mHolder.grid_image);
            }


        }
        return convertView;
    }

    private ViewHolder initView(View convertView){
        ViewHolder holder = new ViewHolder();
        holder.grid_image = (ImageView) convertView.findViewById(R.id.ccdlvgv_iv);
        return holder;
    }

    private class ViewHolder{
        public ImageView grid_image;
    }
}
