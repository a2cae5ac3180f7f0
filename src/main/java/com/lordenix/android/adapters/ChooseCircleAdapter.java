/*
 * Shows circles in a grid, each with a logo, title and checkbox that mirrors the entity's
 * isDefault flag. getView reuses a tagged ViewHolder and stores the row position on the checkbox.
 * The checkbox listener set in initView uses that position to write the toggled state back into
 * the shared list, so the list itself records the selection.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.models.CircleEntity;
import com.lordenix.android.utils.StringUtils;

import java.util.List;

public class ChooseCircleAdapter extends BaseAdapter {

    private List<CircleEntity> mList;
    private Activity mActivity;
    /**
     * Only refers to the holder of the row bound last; each getView call reassigns it before use.
     */
    private ViewHolder mHolder;

    public ChooseCircleAdapter(Activity activity, List<CircleEntity> list) {
        this.mList = list;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, though getItem would still fail on it.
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

    protected String getTag(){
        return this.getClass().getSimpleName();
    }

    /**
     * Left empty, so the log calls in getView have no effect.
     */
    protected void addLog(String logInfo){
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        addLog("ChooseCircleAdapter getView");
        if (convertView == null){
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.gridview_choose_circle,parent,false);
            mHolder = initView(convertView);
            convertView.setTag(mHolder);
        }else{
            mHolder = (ViewHolder) convertView.getTag();
        }
        if (mList != null && position < mList.size()){
            CircleEntity circleEntity = mList.get(position);
            if (circleEntity != null){
                mHolder.chc_title.setText(circleEntity.getTitle());
                // The position tag must be set before setChecked. On a recycled row, setChecked
                // fires the listener, which then writes the same value back into this row's entity
                // instead of the previous row's.
                mHolder.chc_cb.setTag(position);
                // Only an isDefault value of 1 counts as checked; any other value shows unchecked.
                if (1 == circleEntity.getIsDefault()){
                    mHolder.chc_cb.setChecked(true);
                }else{
                    mHolder.chc_cb.setChecked(false);
                }
                String logoImg = StringUtils.getPicHttpUrl(circleEntity.getLogoImg());
                addLog("logoimg = "+logoImg);
                Uri uri;
                // A null picture URL falls back to the bundled default circle logo, loaded through
                // a resource Uri.
                if (logoImg == null){
                    uri = StringUtils.getResourceUri(R.mipmap.qz_tx_moren,mActivity.getPackageName());
                }else{
                    uri = Uri.parse(StringUtils.getPicHttpUrl(logoImg));
                }
                mHolder.chc_avatar.setImageURI(uri);
                mHolder.chc_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        return convertView;
    }

    private class ViewHolder{
        private CheckBox chc_cb;
        public SimpleDraweeView chc_avatar;
        public TextView chc_title;
    }

    private ViewHolder initView(View convertView){
        ViewHolder holder = new ViewHolder();
        holder.chc_avatar = (SimpleDraweeView) convertView.findViewById(R.id.chc_avatar);
        holder.chc_title = (TextView) convertView.findViewById(R.id.chc_title);
        holder.chc_cb = (CheckBox) convertView.findViewById(R.id.chc_cb);
        // Attached once per inflated view; it reads the current row from the tag, so it stays
        // correct as the view is recycled.
        holder.chc_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int tag = (int) buttonView.getTag();
                if (isChecked){
                    // Checked stores 1 and unchecked stores 0 on the entity, so the caller reads
                    // choices from the list it passed in.
                    mList.get(tag).setIsDefault(1);
                }else{
                    mList.get(tag).setIsDefault(0);
                }
            }
        });
        return holder;
    }
}
