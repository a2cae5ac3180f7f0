/*
 * Shows the publish screen's media picker grid and keeps the shared selection in
 * Bimp.selectedPhotoList in step with what the user taps. Position 0 is a button cell when its
 * item's image id is "0": it opens the camera, the video recorder or the screen-record dialog,
 * depending on showViewType, isShowRecord and the OS version. Other cells show a thumbnail, a
 * select toggle and a tap-to-preview action. The toggle enforces a per-mode selection cap and size
 * limits, reports the new count through TextCallback, and sends numbered messages to the caller's
 * WeakHandler. Screen recording state is read from YXQApplication's float activity, which blocks
 * the picker actions while it is set.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordenix.android.R;
import com.lordenix.android.activities.PublishMediaRecordActivity;
import com.lordenix.android.activities.PublishPhotoPreviewActivity;
import com.lordenix.android.activities.PublishVideoPreviewActivity;
import com.lordenix.android.application.WeakHandler;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.tool.recorder.utils.MIUIUtils;
import com.lordenix.android.tool.recorder.widgets.SelectDialog;
import com.lordenix.android.utils.FileUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.widgets.gpu.Constants;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class PublishPhotoAdapter extends RecyclerView.Adapter<PublishPhotoAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<PublishPhotoItem> dataList;
    private Activity mActivity;
    private WeakHandler mHandler;

    /**
     * Optional listener that receives the selected count after every add or remove; a null value
     * is allowed and skipped.
     */
    private TextCallback textcallback = null;
    /**
     * Optional listener that receives the photo output path just after the camera is launched.
     */
    private CameraCallback cameracallback = null;

    private int showViewType;
    private int publishType;//区别是分享还是发布
    private String mCameraPicPath;// 相机拍摄的相片路径
    private static final int TYPE_BUTTON = 1;
    private static final int TYPE_DATA = 2;
    /**
     * Cap on Bimp's selection size: 4 by default, lowered by the constructors according to the
     * mode.
     */
    private int maxSelectedNum = 4;
    /**
     * When false, video mode shows the plain camera cell instead of the camera and record buttons.
     */
    private boolean isShowRecord = true;

    public PublishPhotoAdapter(Activity mActivity, List<PublishPhotoItem> dataList, WeakHandler mHandler, int showViewType, int publishType) {
        this.mInflater = LayoutInflater.from(mActivity);
        this.mActivity = mActivity;
        this.dataList = dataList;
        this.mHandler = mHandler;
        this.showViewType = showViewType;
        this.publishType = publishType;
        // A publishType of 2 lowers the cap to 3; video mode then overrides either value with 1,
        // so publishType 2 with showViewType 2 gives 1.
        if (publishType == 2) {
            maxSelectedNum = 3;
        }
        if (showViewType == 2) {// = 2时为添加视频
            maxSelectedNum = 1;
        }
    }

    /**
     * Same setup as the constructor above, plus the flag that can hide the record button in video
     * mode.
     */
    public PublishPhotoAdapter(Activity mActivity, List<PublishPhotoItem> dataList, WeakHandler mHandler, int showViewType, int publishType, boolean isShowRecord) {
        this.mInflater = LayoutInflater.from(mActivity);
        this.mActivity = mActivity;
        this.dataList = dataList;
        this.mHandler = mHandler;
        this.showViewType = showViewType;
        this.publishType = publishType;
        if (publishType == 2) {
            maxSelectedNum = 3;
        }
        if (showViewType == 2) {// = 2时为添加视频
            maxSelectedNum = 1;
        }
        this.isShowRecord = isShowRecord;
    }

    /**
     * Path of the file the last camera launch asked to be written, or null if no camera app was
     * found.
     */
    public String getCameraPicPath() {
        return mCameraPicPath;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setTextCallback(TextCallback listener) {
        textcallback = listener;
    }

    public void setCameraCallback(CameraCallback listener) {
        cameracallback = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.publish_photo_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mPicture = (ImageView) view.findViewById(R.id.id_index_gallery_item_picture);
        viewHolder.mCamera = (RelativeLayout) view.findViewById(R.id.camera_layout);
        viewHolder.mRecord = (RelativeLayout) view.findViewById(R.id.record_layout);
        viewHolder.id_index_gallery_item_record = (GifImageView) view.findViewById(R.id.id_index_gallery_item_record);
        viewHolder.record_status = (TextView) view.findViewById(R.id.record_status);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);
        viewHolder.mIsselected = (ImageView) view.findViewById(R.id.isselected);
        viewHolder.mTxt = (TextView) view.findViewById(R.id.id_index_gallery_item_text);
        viewHolder.mCameraLayout=(LinearLayout)view.findViewById(R.id.camera_button_layout);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_BUTTON;
        } else {
            return TYPE_DATA;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final PublishPhotoItem item = dataList.get(i);
        // The button cell needs both position 0 and an item whose image id is "0"; any other item
        // at position 0 is bound as a normal media cell.
        if (i == 0 && item != null && "0".equals(item.getImageId())) {
            viewHolder.mIsselected.setVisibility(View.GONE);
            // 判断分享一个视频
            if (showViewType == 2) {
                // 判断最低支持畅视频
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isShowRecord) {
                    viewHolder.mPicture.setVisibility(View.GONE);
                    viewHolder.mImg.setVisibility(View.GONE);
                    viewHolder.mCameraLayout.setVisibility(View.VISIBLE);
                    viewHolder.mCamera.setVisibility(View.VISIBLE);
                    viewHolder.mRecord.setVisibility(View.VISIBLE);
                    // A non-null float activity means a screen recording is running, so the record
                    // button becomes a cancel button with its own listener and icon.
                    if (YXQApplication.getInstance().getFloatActivity() != null) {
                        viewHolder.record_status.setText("取消录制");
                        viewHolder.mRecord.setOnClickListener(cancelRecordOnClickListener);
                        viewHolder.id_index_gallery_item_record.setImageResource(R.mipmap.cancel_record);
                    } else {
                        viewHolder.record_status.setText("录制");
                        viewHolder.mRecord.setOnClickListener(recordOnClickListener);
                        viewHolder.id_index_gallery_item_record.setImageResource(R.mipmap.luping_animated);
                    }
                    viewHolder.mCamera.setOnClickListener(cameraOnClickListener);
                } else {
                    viewHolder.mPicture.setVisibility(View.VISIBLE);
                    viewHolder.mPicture.setImageResource(R.mipmap.ft_pic_icon_camera);
                    viewHolder.mCameraLayout.setVisibility(View.GONE);
                    viewHolder.mImg.setOnClickListener(cameraOnClickListener);
                }

            } else {
                // 拍照上传图片
                viewHolder.mPicture.setVisibility(View.VISIBLE);
                viewHolder.mCameraLayout.setVisibility(View.GONE);
                viewHolder.mImg.setOnClickListener(pictureOnClickListener);
            }
        } else {
            // Cells are recycled, so every button-cell view is hidden again here before the media
            // content is bound.
            viewHolder.mPicture.setVisibility(View.GONE);
            viewHolder.mCameraLayout.setVisibility(View.GONE);
            viewHolder.mIsselected.setVisibility(View.VISIBLE);
            viewHolder.mImg.setVisibility(View.VISIBLE);
            viewHolder.mCamera.setVisibility(View.GONE);
            L.i("Publish-----------------",""+dataList.size());
            if (item != null) {
                String path = item.getThumbnailPath();
                //小图不存在，显示大图
                if (path == null || FileUtil.isNullForFile(path)) {
                    path = item.getImagePath();
                }
                L.i("Publish-----------------",path);
                L.i("Publish-----------------",item.toString());
                if (path != null && !path.isEmpty()) {
                    int width = 0;
                    int height = 420;
                    // The width scales the fixed 420 height by the item's aspect ratio, using
                    // integer math: a 640x480 item gives 420*640/480 = 560.
                    if (item.getHeight() > 0 && item.getWidth() > 0) {
                        width = height * item.getWidth() / item.getHeight();
                        L.i("Publish----------------width=", width + "");
                        L.i("Publish----------------getWidth=", item.getWidth() + "");
                    }
                    // Disk caching is turned off, so the image is decoded from the path again when
                    // it is not in memory.
                    Glide.with(mActivity).load(path).crossFade()
                            .placeholder( ToolUtils.getColorBg())
                            .diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()
                            .error(ToolUtils.getColorBg())
                            .into(viewHolder.mImg);
                }
                // The check icon comes from the item's own isSelected flag, so it stays correct
                // after the cell is recycled.
                if (item.isSelected) {
                    viewHolder.mIsselected.setImageResource(R.mipmap.ft_pic_icon_yes);
                } else {
                    viewHolder.mIsselected.setImageResource(R.mipmap.ft_pic_icon_wrong);
                }
                // 如果视频大小超出限制大小，不能选择
                viewHolder.mIsselected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While a screen recording runs, selection is refused with a toast and
                        // nothing changes.
                        if(YXQApplication.getInstance().getFloatActivity()!=null){
                            ToastUtil.showToast(YXQApplication.getInstance(), "录屏过程中无法使用66");
                        }else{
                            // Size checks run before the cap: type 2 items above 314,572,800 bytes
                            // send message 1, and type 4 items above 6,291,456 bytes send message
                            // 2, and neither one toggles.
                            if (item.getImgType() == 2 && item.getAudioSize() > 300 * 1024 * 1024) {// 最大300M
                                mHandler.sendEmptyMessage(1);
                            } else if (item.getImgType() == 4 && item.getAudioSize() > 6 * 1024 * 1024) {// 最大6M
                                mHandler.sendEmptyMessage(2);
                            } else {
                                // Below the cap, a tap flips the flag and adds or removes the
                                // item, so an item can be added or removed freely until the cap is
                                // reached.
                                if (Bimp.getSelectedPhotoListSize() < maxSelectedNum) {
                                    item.isSelected = !item.isSelected;
                                    if (item.isSelected) {
                                        viewHolder.mIsselected.setImageResource(R.mipmap.ft_pic_icon_yes);
                                        Bimp.selectedPhotoList.add(item);
                                        if (textcallback != null) {
                                            textcallback.onListen(Bimp.getSelectedPhotoListSize());
                                        }
                                    } else if (!item.isSelected) {
                                        viewHolder.mIsselected.setImageResource(R.mipmap.ft_pic_icon_wrong);
                                        // The selection is matched by image path, or by thumbnail
                                        // path when the image path is null.
                                        Bimp.removeSelectedPhotoList(item.getImagePath() == null ? item.getThumbnailPath() : item.getImagePath());
                                        if (textcallback != null) {
                                            textcallback.onListen(Bimp.getSelectedPhotoListSize());
                                        }
                                    }
                                } else if (Bimp.getSelectedPhotoListSize() >= maxSelectedNum) {
                                    if (item.isSelected) {
                                        item.isSelected = !item.isSelected;
                                        viewHolder.mIsselected.setImageResource(R.mipmap.ft_pic_icon_wrong);
                                        Bimp.removeSelectedPhotoList(item.getImagePath() == null ? item.getThumbnailPath() : item.getImagePath());
                                        if (textcallback != null) {
                                            textcallback.onListen(Bimp.getSelectedPhotoListSize());
                                        }
                                    } else {
                                        // 防止刷新的提示
                                        if (!TimeUtils.isFastClick()) {
                                            mHandler.sendEmptyMessage(0);
                                        }
                                    }
                                }
                            }

                        }
                    }
                });
                viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 2 items open the video preview, and all other types open the photo
                        // preview, each receiving the full image path as "mImagePath".
                        Class mClass = PublishPhotoPreviewActivity.class;
                        if (item.getImgType() == 2) {// 视频
                            mClass = PublishVideoPreviewActivity.class;
                        }
                        Intent intent = new Intent(mActivity, mClass);
                        Bundle bundle = new Bundle();
                        bundle.putString("mImagePath", item.getImagePath());
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }
                });
            }
        }
    }

    // 跳转相机
    View.OnClickListener pictureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Launches the system camera with a fresh .jpg in the app pictures folder as its
            // output; the hosting activity gets the result with request code 1068.
            if(YXQApplication.getInstance().getFloatActivity()!=null){
                ToastUtil.showToast(YXQApplication.getInstance(), "录屏过程中无法使用66");
            }else{
                // External storage must be mounted because the output file lives there; otherwise
                // the check_sdcard toast is shown.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Intent imageCaptureIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);

                    File cameraFile = new File(Constants.APP_PICS_FOLDER,
                            Constants.generateFileName() + ".jpg");
                    // 保存相机拍摄的相片文件路径
                    mCameraPicPath = cameraFile.getAbsolutePath();
                    L.i("mCameraPicPath = " + mCameraPicPath);
                    Uri imageUri = Uri.fromFile(cameraFile);
                    L.i("imageUri = " + imageUri);
                    // 指定拍照输出的文件
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            imageUri);
                    // The callback runs only when the launch succeeds; if no camera app handles
                    // the intent, the path is cleared to null and a toast is shown.
                    try {
                        mActivity.startActivityForResult(imageCaptureIntent,
                                1068);
                        if (cameracallback != null) {
                            cameracallback.setCameraPath(mCameraPicPath);
                        }
                    } catch (ActivityNotFoundException e) {
                        mCameraPicPath = null;
                        Toast.makeText(mActivity, "未找到可用的相机应用", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mActivity, R.string.check_sdcard, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    // 点击跳转到录制视频页面
    View.OnClickListener cameraOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens PublishMediaRecordActivity without waiting for a result; it is blocked during
            // screen recording and when storage is not mounted.
            if(YXQApplication.getInstance().getFloatActivity()!=null){
                ToastUtil.showToast(YXQApplication.getInstance(), "录屏过程中无法使用66");
            }else{
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Intent video = new Intent(mActivity,PublishMediaRecordActivity.class);
                    mActivity.startActivity(video);

                } else {
                    Toast.makeText(mActivity, R.string.check_sdcard, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    // 点击弹出录屏选择框
    View.OnClickListener recordOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Unlike the other listeners, this one does not check for a running recording, because
            // in that state the cell is bound to the cancel listener instead.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                showRecordSelectDialog();
            } else {
                Toast.makeText(mActivity, R.string.check_sdcard, Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 点击取消录屏
    View.OnClickListener cancelRecordOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stops and clears the running recording, then rebinds so the button cell goes back to
            // showing "录制".
            closeOldFloat();
            notifyDataSetChanged();
            MobclickAgent.onEvent(mActivity, "hw-qxlp");
        }
    };

    private SelectDialog selectDialog;
    private SelectDialog.Builder builder;

    /**
     * Needs the float-window permission that MIUIUtils checks; without it a toast points to the
     * settings screen. Any running recording is stopped first, and the analytics event is logged
     * either way.
     */
    public void showRecordSelectDialog() {
        if (MIUIUtils.isMiuiFloatWindowOpAllowed(mActivity)) {
            closeOldFloat();
            // The dialog is built once and reused on later calls, so the builder listeners are set
            // only the first time.
            if (selectDialog == null) {
                // The dialog uses the application context rather than the activity, which is why
                // its window is given the TYPE_TOAST system window type before it is shown.
                builder = new SelectDialog.Builder(YXQApplication.getInstance(), "action_record_from_list")
                        .setCloseButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setSelectItemClickLinstener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing an item rebinds the grid so the button cell can switch
                                // to its cancel state once recording starts.
                                notifyDataSetChanged();
                            }
                        });
                selectDialog = builder.create();
                selectDialog.getWindow().setType(
                        WindowManager.LayoutParams.TYPE_TOAST);
            }
            selectDialog.show();
        }
        else {
            ToastUtil.showToast(mActivity,"请前往\"我-录屏设置\"开启权限");
        }
        MobclickAgent.onEvent(mActivity, "sy-lpan");
    }
    /**
     * Calls stopRecord on the float activity and clears it from YXQApplication, so later binds see
     * no recording running.
     */
    private void closeOldFloat() {
        if (YXQApplication.getInstance().getFloatActivity() != null) {
            YXQApplication.getInstance().getFloatActivity().stopRecord();
            YXQApplication.getInstance().setFloatActivity(null);
        }
    }

    /**
     * Holds the child views that onCreateViewHolder looks up once; onBindViewHolder only changes
     * their visibility, images and listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mPicture;
        ImageView mImg;
        ImageView mRecordButton;
        TextView mTxt;
        //相机的需要重新布局
        ImageView mIsselected;
        RelativeLayout mCamera;
        RelativeLayout mRecord;
        GifImageView id_index_gallery_item_record;
        TextView record_status;
        LinearLayout mCameraLayout;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the size of Bimp's selected list after each change.
     */
    public interface TextCallback {
        public void onListen(int count);
    }

    /**
     * Receives the absolute output path of the photo the camera was asked to take.
     */
    public interface CameraCallback {
        public void setCameraPath(String path);
    }
}
