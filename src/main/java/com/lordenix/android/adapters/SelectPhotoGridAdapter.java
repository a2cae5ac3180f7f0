/*
 * Fills a photo-picker grid from a list of PublishPhotoItem: a first item whose image id is "0"
 * becomes a camera or gallery tile, and every other cell shows a thumbnail with a selection
 * toggle. Tapping the tile starts an image-capture activity for request 1068 and stores the target
 * file in mCameraPicPath, which the host reads back through getCameraPicPath when the result
 * arrives. Tapping a toggle flips the item's chat-selection flag and keeps the shared
 * Bimp.selectedPhotoList in step, then reports the new count through the TextCallback. Size limits
 * and the selection cap are reported to the host Handler as messages 1, 2 and 0. Tapping a
 * thumbnail opens one of two crop activities for request 9, as chosen by setIfSetHead.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lordenix.android.R;
import com.lordenix.android.activities.CropImageActivity;
import com.lordenix.android.activities.CropSquareImageActivity;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.tool.zhuangbility.model.Hotspot;
import com.lordenix.android.utils.FileUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.widgets.gpu.Constants;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;

import java.io.File;
import java.util.List;

public class SelectPhotoGridAdapter extends BaseAdapter {
    /**
     * Receives the value of Bimp.getChatSelectedPhotoListSize() after every selection or
     * deselection made through a toggle.
     */
    public interface TextCallback {
        public void onListen(int count);
    }

    private TextCallback textcallback = null;
    final String TAG = getClass().getSimpleName();
    Activity mActivity;
    List<PublishPhotoItem> dataList;

    private Handler mHandler;
    /**
     * Before a new selection is allowed, this cap is compared with
     * Bimp.getChatSelectedPhotoListSize(). This class has no setter for it.
     */
    private int maxSelectedNum = 1;
    /**
     * A value of 2 shows the camera icon on the first tile, and any other value shows the image
     * icon. A value of 4 binds the toggle icon to isChatSelected, and any other value binds it to
     * isSelected.
     */
    private int showViewType = 4;
    /**
     * When true, a thumbnail tap opens CropImageActivity. When false, it opens
     * CropSquareImageActivity and passes the hotspot as an extra.
     */
    private boolean ifSetHead = true;
    private Hotspot hotspot;

    public SelectPhotoGridAdapter(Activity act, List<PublishPhotoItem> list, Handler mHandler, int showViewType) {
        mActivity = act;
        dataList = list;
        this.mHandler = mHandler;
        this.showViewType = showViewType;
    }

    public void setIfSetHead(boolean ifSetHead, Hotspot item) {
        this.ifSetHead = ifSetHead;
        hotspot = item;
    }

    /**
     * Returns null until the camera tile has been tapped. After that it returns the file path
     * handed to the camera app as EXTRA_OUTPUT.
     */
    public String getCameraPicPath() {
        return mCameraPicPath;
    }

    private String mCameraPicPath;

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setTextCallback(TextCallback listener) {
        textcallback = listener;
    }

    /**
     * Only the reference is replaced here. The caller must call notifyDataSetChanged for the grid
     * to redraw.
     */
    public void setDatalist(List<PublishPhotoItem> list) {
        dataList = list;
    }

    public int getCount() {

        return dataList == null ? 0 : dataList.size();
    }

    public Object getItem(int position) {

        return null;
    }

    public long getItemId(int position) {

        return position;
    }

    /**
     * Stored as the tag of each inflated cell, so recycled cells skip the findViewById lookups.
     */
    class Holder {
        private ImageView iv;
        private ImageView selected;
        private ImageView camera;
    }

    public View getView(final int postion, View convertView, final ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mActivity, R.layout.item_image_grid, null);
            holder.camera = (ImageView) convertView.findViewById(R.id.publish_item_camera);
            holder.iv = (ImageView) convertView.findViewById(R.id.publish_item_grid_image);
            holder.selected = (ImageView) convertView.findViewById(R.id.publish_item_grid_isselected);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final PublishPhotoItem item = dataList.get(postion);

        // Only position 0 can become the tile, and only when its item is non-null with image id
        // "0". Every other cell takes the thumbnail branch.
        if (postion == 0 && (item != null && "0".equals(item.getImageId()))) {
            if (showViewType == 2) {
                holder.camera.setImageResource(R.mipmap.ft_pic_icon_camera);
            } else{
                holder.camera.setImageResource(R.mipmap.ft_pic_icon_img);
            }
            holder.camera.setVisibility(View.VISIBLE);
            holder.selected.setVisibility(View.GONE);
            holder.camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.i("postion == 0");
                    // The capture target lives under Constants.APP_PICS_FOLDER, so the camera only
                    // starts while external storage is mounted. Otherwise the
                    // R.string.check_sdcard toast is shown.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Intent openCameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(Constants.APP_PICS_FOLDER, Constants
                                .generateFileName() + ".jpg");
                        // The path is stored before the launch because the camera writes the
                        // full-size image to this file rather than returning it.
                        mCameraPicPath = file.getAbsolutePath();
                        L.i("mCameraPicPath = " + mCameraPicPath);
                        Uri imageUri = Uri.fromFile(file);
                        L.i("imageUri = " + imageUri);
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        try {
                            // Start camera capture
                            mActivity.startActivityForResult(openCameraIntent, 1068);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mActivity, "未找到可用的相机应用", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.check_sdcard,
                                Toast.LENGTH_SHORT).show();
                    }
                }

            });
        } else {

            // A recycled cell may have been the camera tile, so both overlays, the scale type and
            // the background are reset before binding.
            holder.selected.setVisibility(View.GONE);
            holder.camera.setVisibility(View.GONE);
            holder.iv.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.iv.setBackgroundResource(0);
            // The thumbnail path is preferred. It falls back to the full image path when the
            // thumbnail is null or FileUtil.isNullForFile rejects it. No load starts for a null or
            // empty result.
            String uriStr = item.getThumbnailPath();
            if (uriStr == null || FileUtil.isNullForFile(uriStr)) {
                uriStr = item.getImagePath();
            }
            if (uriStr == null || uriStr.isEmpty()) {


            } else {
                Glide.with(mActivity).load(uriStr).centerCrop().crossFade()
                        .placeholder(ToolUtils.getColorBg())
                        .error(ToolUtils.getColorBg())
                        .into(holder.iv);
            }
            if (showViewType == 4) {
                if (item.isChatSelected) {
                    holder.selected.setImageResource(R.mipmap.ft_pic_icon_yes);
                } else {
                    holder.selected.setImageResource(R.mipmap.ft_pic_icon_wrong);
                }
            } else {
                if (item.isSelected) {
                    holder.selected.setImageResource(R.mipmap.ft_pic_icon_yes);
                } else {
                    holder.selected.setImageResource(R.mipmap.ft_pic_icon_wrong);
                }
            }

            // Checks run in order: size limits first, then below the cap, then at or above the
            // cap.
            holder.selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The size checks come before any selection change. An imgType 2 item over
                    // 300*1024*1024 = 314,572,800 bytes sends message 1, and an imgType 4 item
                    // over 6*1024*1024 = 6,291,456 bytes sends message 2.
                    if (item.getImgType() == 2 && item.getAudioSize() > 300*1024*1024) {
                        mHandler.sendEmptyMessage(1);
                    } else if (item.getImgType() == 4 && item.getAudioSize() > 6 * 1024 * 1024) {
                        mHandler.sendEmptyMessage(2);
                    } else if (Bimp.getChatSelectedPhotoListSize() < maxSelectedNum) {
                        item.isChatSelected = !item.isChatSelected;
                        if (item.isChatSelected) {
                            L.e("选中");
                            holder.selected.setImageResource(R.mipmap.ft_pic_icon_yes);
                            boolean flag = false;
                            // Entries are matched by image path, so a picture already in the
                            // shared list is flagged there instead of being appended twice. For
                            // example, if an entry with the same path exists, flag becomes true,
                            // that entry's chat flag is set, and the item is not added.
                            if (Bimp.selectedPhotoList.size() > 0) {
                                for (PublishPhotoItem it : Bimp.selectedPhotoList) {
                                    if (it.getImagePath().equals(item.getImagePath())) {
                                        flag = true;
                                        it.setIsChatSelected(true);
                                    }
                                }
                            }
                            if (!flag) {
                                Bimp.selectedPhotoList.add(item);
                            }
                            if (textcallback != null)
                                textcallback.onListen(Bimp.getChatSelectedPhotoListSize());
                        } else if (!(item.isChatSelected)) {
                            holder.selected.setImageResource(R.mipmap.ft_pic_icon_wrong);
                            if (Bimp.selectedPhotoList.size() > 0) {
                                for (PublishPhotoItem it : Bimp.selectedPhotoList) {
                                    if (it.getImagePath().equals(item.getImagePath())) {
                                        if (!(item.isSelected)) {
                                            Bimp.removeSelectedPhotoList(item.getImagePath() == null ? item.getThumbnailPath() : item.getImagePath());
                                        } else {
                                            it.setIsChatSelected(false);
                                        }
                                        break;
                                    }
                                }
                            }
                            if (textcallback != null)
                                textcallback.onListen(Bimp.getChatSelectedPhotoListSize());
                        }
                    } else if (Bimp.getChatSelectedPhotoListSize() >= maxSelectedNum) {
                        if (item.isChatSelected) {
                            item.isChatSelected = !item.isChatSelected;
                            holder.selected.setImageResource(R.mipmap.ft_pic_icon_wrong);
                            if (Bimp.selectedPhotoList.size() > 0) {
                                for (PublishPhotoItem it : Bimp.selectedPhotoList) {
                                    if (it.getImagePath().equals(item.getImagePath()) && !(item.isSelected)) {
                                        Bimp.removeSelectedPhotoList(item.getImagePath() == null ? item.getThumbnailPath() : item.getImagePath());
                                        break;
                                    }
                                }
                            }
                            if (textcallback != null)
                                textcallback.onListen(Bimp.getChatSelectedPhotoListSize());
                        } else {
                            // TimeUtils.isFastClick throttles repeated taps, so a burst of taps
                            // sends message 0 only once.
                            if (!TimeUtils.isFastClick()) {
                                // Message.obtain takes a pooled Message with what 0 and mHandler
                                // as its target, and sendToTarget queues it on that handler.
                                Message message = Message.obtain(mHandler, 0);
                                message.sendToTarget();
                            }
                        }
                    }
                }
            });

            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cropping always starts from the full image path, never from the thumbnail.
                    File src = new File(item.getImagePath());
                    Uri imageUri = Uri.fromFile(src);
                    Intent intent = null;
                    if (ifSetHead) {
                        intent = new Intent(mActivity,
                                CropImageActivity.class);
                    } else{
                        intent = new Intent(mActivity, CropSquareImageActivity.class);
                        intent.putExtra("hotspot", hotspot);
                    }

                    intent.setData(imageUri);
                    mActivity.startActivityForResult(intent,
                            9);
                }
            });
        }
        return convertView;

    }

}
