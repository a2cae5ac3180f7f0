/*
 * Shows a grid of picture URIs for publishing, where the first cell opens the camera and every
 * other cell toggles a checkbox, keeping at most nine chosen positions. Each view holder sends
 * item clicks to the adapter's onItemClick and checkbox changes to its own listener. Both paths
 * edit the shared selection list of stringified positions, and each checks for the position before
 * adding it. A camera click stores the target file path in mCameraPicPath before launching the
 * capture activity with request code 1068, so the host can read getCameraPicPath when the result
 * arrives.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lordenix.android.R;
import com.lordenix.android.utils.L;
import com.lordenix.android.widgets.gpu.Constants;
import com.lordenix.android.widgets.gpu.ReyclerViewItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishCameraFilmAdapter extends
        RecyclerView.Adapter<PublishCameraFilmAdapter.ViewHolder> implements
        ReyclerViewItemClickListener{

    private List<String> mUriList;
    /**
     * Positions are held as strings, e.g. "3", so contains and remove(Object) compare by equals
     * rather than treating the value as a list index.
     */
    private List<String> mSelectedPositionList;
    /**
     * Set just before the camera is launched, and set back to null if no camera app handles the
     * intent.
     */
    private String mCameraPicPath;
    private Activity mActivity;

    public String getCameraPicPath() {
        return mCameraPicPath;
    }

    public PublishCameraFilmAdapter(Activity activity,List<String> list) {
        this.mUriList = list;
        mActivity = activity;
        mSelectedPositionList = new ArrayList<>();
    }

    /**
     * Returns the live list, not a copy, so callers see the adapter's selection and can change it.
     */
    public List<String> getSelectedPositionList() {
       return mSelectedPositionList;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids are simply the position.
        return position;
    }

    @Override
    public int getItemCount() {
        return mUriList == null ? 0 : mUriList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View convertView = View.inflate(viewGroup.getContext(),R.layout.recyclerview_publish_camerafilm, null);
        ViewHolder viewHolder = new ViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Cell 0 is always the camera button: its checkbox is hidden and the list entry at index 0
        // is never loaded as an image.
        if(position == 0){//set the add button
            viewHolder.cfrv_pic.setImageResource(R.mipmap.ic_launcher);
            viewHolder.cfrv_cb.setVisibility(View.GONE);
        }else if (mUriList == null || mUriList.isEmpty()) {
            return;
        }else{
            viewHolder.cfrv_cb.setVisibility(View.VISIBLE);
            // The tag must be set before setChecked, because setChecked fires onCheckedChanged,
            // which casts this tag to int; onItemClick also finds the checkbox by this tag.
            viewHolder.cfrv_cb.setTag(position);

            // Holders are recycled, so the stored selection is re-applied here; setChecked(true)
            // re-enters onCheckedChanged, whose contains check keeps duplicates out of the list.
            if(mSelectedPositionList.contains(position + "")){
                viewHolder.cfrv_cb.setChecked(true);
            }else{
                viewHolder.cfrv_cb.setChecked(false);
            }
            String uri= mUriList.get(position);
            L.d("uri = " + uri);
            if(uri == null || uri.isEmpty()){
                return;
            }
            Glide.with(mActivity).load(uri)
                    .centerCrop().crossFade().into(viewHolder.cfrv_pic);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        L.d("onItemClick = " + position);
        //如果position == 0，说明是拍照
        if(position == 0){
            L.d("postion == 0");
            // Without mounted external storage no file is prepared, so only a toast is shown.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 设置保存路径
                File file = new File(Constants.APP_PICS_FOLDER, Constants.generateFileName() + ".jpg");
                mCameraPicPath = file.getAbsolutePath();
                L.d("mCameraPicPath = " + mCameraPicPath);
                Uri imageUri = Uri.fromFile(file);
                L.d("imageUri = " + imageUri);
                // The camera app writes the full-size image to this file instead of returning a
                // thumbnail.
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                try {
                    mActivity.startActivityForResult(openCameraIntent, 1068);

                } catch (ActivityNotFoundException e) {
                    mCameraPicPath = null;
                    Toast.makeText(mActivity, "未找到可用的相机应用", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(mActivity,R.string.check_sdcard, Toast.LENGTH_SHORT).show();
            }
        }else{
            //点击图片时切换该position的选中状态
            CheckBox cb = ((CheckBox)v.findViewWithTag(position));
            if(cb != null){
                if(cb.isChecked()){
                    //删掉该图片
                    cb.setChecked(false);
                    mSelectedPositionList.remove(position+"");
                }else{
                    //如果mSelectedPositionList数目超过9张，就不让再添加了
                    if(mSelectedPositionList.size() >= 9){
                        Toast.makeText(mActivity,R.string.most_9,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    cb.setChecked(true);
                    // The checked listener has already run on setChecked(true) and may have added
                    // this position.
                    if(!mSelectedPositionList.contains(position+"")){
                        mSelectedPositionList.add(position + "");
                    }
                }
                L.d("mSelectedPositionList = " + mSelectedPositionList);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
        public ImageView cfrv_pic;
        public CheckBox cfrv_cb;
        public ViewHolder(View convertView) {
            super(convertView);
            cfrv_pic = (ImageView) convertView.findViewById(R.id.cfrv_pic);
            cfrv_cb = (CheckBox) convertView.findViewById(R.id.cfrv_cb);
            convertView.setOnClickListener(this);
            cfrv_cb.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            L.d("ViewHolder onClick");
            // getAdapterPosition gives the holder's current place in the adapter, not the one it
            // was bound at.
            onItemClick(v, getAdapterPosition());
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Relies on onBindViewHolder having set an Integer tag before any check change can
            // happen.
            int tag = (int) buttonView.getTag();
            L.d("onCheckedChanged = " + tag);

            if(!isChecked){//删掉该图片
                // CompoundButton fires this listener only when the state actually changes, so
                // setting the same state again does not recurse.
                buttonView.setChecked(false);
                mSelectedPositionList.remove(tag + "");
            }else{
                //如果mSelectedPositionList数目超过9张，就不让再添加了
                if(mSelectedPositionList.size() >= 9 && !mSelectedPositionList.contains(tag + "")){
                    Toast.makeText(mActivity,R.string.most_9,Toast.LENGTH_SHORT).show();
                    // Unchecking fires this listener again with isChecked false; that pass only
                    // tries to remove a position that is not in the list.
                    buttonView.setChecked(false);
                    return;
                }
                buttonView.setChecked(true);
                if(!mSelectedPositionList.contains(tag + "")){
                    mSelectedPositionList.add(tag + "");
                }
            }
            L.d("mSelectedPositionList = " + mSelectedPositionList);
        }
    }
}
