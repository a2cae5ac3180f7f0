/*
 * Backs a grid of selectable media items for composing a post or picking chat images: position 0
 * may be a camera tile, and every other cell shows a thumbnail with a toggle badge. Selection
 * state lives both on each PublishPhotoItem (isSelected or isChatSelected) and in the shared
 * static list Bimp.selectedPhotoList. The toggle handler keeps those two in step, then reports the
 * new count through TextCallback. Size and limit refusals are not shown here but sent as empty
 * messages to the Handler given to the constructor. A photo taken from the camera tile goes to
 * mCameraPicPath, which the host reads back through getCameraPicPath once its activity result
 * arrives.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordenix.android.R;
import com.lordenix.android.activities.PublishMediaRecordActivity;
import com.lordenix.android.activities.PublishPhotoPreviewActivity;
import com.lordenix.android.activities.PublishVideoPreviewActivity;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.utils.FileUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.widgets.gpu.Constants;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;

import java.io.File;
import java.util.List;

/**
 *    Desc  : 动态图片选择界面
 */
public class PublishPhotoGridAdapter extends BaseAdapter {

	/**
	 * Set only when the capture intent is built; null until then and overwritten by each later
	 * capture.
	 */
	private String mCameraPicPath;
	Activity mActivity;// 上下文
	List<PublishPhotoItem> dataList;//图片列表
	private TextCallback textcallback = null;//回调
	final String TAG = getClass().getSimpleName();
	/**
	 * Defaults to 4; the constructor lowers it to 3 when publishType is 2 and to 1 when
	 * showViewType is 2, the latter winning because it is applied last.
	 */
	private int maxSelectedNum = 4; //图片最大选择数
	private Handler mHandler;
	/**
	 * Values tested here: 2 turns the camera tile into the record screen launcher and caps
	 * selection at 1, 4 makes toggles use isChatSelected and the chat count, any other value uses
	 * isSelected.
	 */
	private int showViewType;//显示的view类型（聊天图片界面，动态图片界面）
	private int publishType;//动态类型

	/**
	 * 构造函数
	 * @param act
	 * @param list
	 */
	public PublishPhotoGridAdapter(Activity act, List<PublishPhotoItem> list , Handler handler, int viewType,int pulishType)
	{
		mActivity = act;
		dataList = list;
		mHandler = handler;
		showViewType = viewType;
		publishType = pulishType ;
		if (pulishType == 2) {
			maxSelectedNum = 3;
		}
		if (showViewType == 2)
			maxSelectedNum = 1;
	}
	
	/**
	 * Returns the file the capture intent was told to write to, or null if no capture was started
	 * from this adapter.
	 */
	public String getCameraPicPath(){return mCameraPicPath;}

	//自定义接口，用于回调按钮点击接口
	public interface TextCallback{
		public void onListen(int count);
	}

	/**
	 * 注册回调接口
	 * @param listener
	 */
	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	/**
	 * Swaps the list without notifyDataSetChanged, so the caller must trigger the refresh itself.
	 */
	public void setDatalist(List<PublishPhotoItem> list)
	{
		dataList = list;
	}

	/**
	 * 获取列表中图片个数
	 */
	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads dataList directly instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * ListView Item设置
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;
		// Recycled cells reuse the Holder stored in the view tag, so the three lookups run only
		// once per cell.
		if (convertView == null) {			
			holder = new Holder();
			convertView = View.inflate(mActivity,R.layout.item_image_grid, null);
			holder.camera = (ImageView) convertView.findViewById(R.id.publish_item_camera);
			holder.iv = (ImageView) convertView.findViewById(R.id.publish_item_grid_image);
			holder.selected = (ImageView) convertView.findViewById(R.id.publish_item_grid_isselected);
			convertView.setTag(holder);
        }
		else {
             holder = (Holder) convertView.getTag();
           }
		
		// The listeners below capture this item and are set again on each bind, so a recycled cell
		// never keeps a listener for an older position.
		final PublishPhotoItem item = dataList.get(position);
		
		// The camera tile is recognised only at position 0 and only when its image id is the
		// string "0"; any other item there is drawn as a normal thumbnail.
		if (position == 0 && item != null && "0".equals(item.getImageId()))
		{
		  if (showViewType == 2){
			  holder.camera.setImageResource(R.mipmap.ft_pic_icon_camera);
		  } else {
			  holder.camera.setImageResource(R.mipmap.ft_pic_icon_img);
		  }
		  holder.camera.setVisibility(View.VISIBLE);
		  holder.selected.setVisibility(View.GONE);
		  holder.camera.setOnClickListener(new View.OnClickListener() {//拍照事件

			  @Override
			  public void onClick(View v) {
				  L.i("postion == 0");
				  // Without mounted external storage no intent is started and only the
				  // check_sdcard toast appears.
				  if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					  if ( showViewType == 2) {
						  Intent intent = new Intent(mActivity, PublishMediaRecordActivity.class);
						  mActivity.startActivity(intent);
					  }else {
						  // EXTRA_OUTPUT makes the camera app write the picture to a freshly named
						  // JPEG; the path is stored before launch so the host can find the file
						  // when request code 1068 returns.
						  Intent openCameraIntent = new Intent(
								  MediaStore.ACTION_IMAGE_CAPTURE);
						  File file = new File(Constants.APP_PICS_FOLDER, Constants.generateFileName() + ".jpg");
						  mCameraPicPath = file.getAbsolutePath();
						  L.i("mCameraPicPath = " + mCameraPicPath);
						  Uri imageUri = Uri.fromFile(file);
						  L.i("imageUri = " + imageUri);
						  openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
						  try {
							  mActivity.startActivityForResult(openCameraIntent, 1068);
						  }catch (ActivityNotFoundException e){
							  Toast.makeText(mActivity, "未找到可用的相机应用", Toast.LENGTH_SHORT).show();
						  }
					  }
				  } else {
					  Toast.makeText(mActivity, R.string.check_sdcard, Toast.LENGTH_SHORT).show();
				  }
			  }

		  });
		}else {
			holder.selected.setVisibility(View.VISIBLE);
			holder.camera.setVisibility(View.GONE);
			holder.iv.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.iv.setBackgroundResource(0);

			// Prefers the thumbnail and falls back to the full image path when the thumbnail path
			// is null or FileUtil.isNullForFile rejects it; if both are empty, no load is started.
			String uriStr = item.getThumbnailPath();//获取缩略图路径
			if (uriStr == null || FileUtil.isNullForFile(uriStr)) {
				uriStr = item.getImagePath();
			}

			if (uriStr != null && !uriStr.isEmpty()) {
				// DiskCacheStrategy.NONE stops Glide writing these local files to its disk cache;
				// the same colour background serves as placeholder and error image.
				Glide.with(mActivity)
						.load(uriStr)
						.centerCrop()
						.crossFade()
						.placeholder(ToolUtils.getColorBg())
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.error(ToolUtils.getColorBg())
						.into(holder.iv);// 加载图片
			}

			//*******设置选中状态(选中/未选中)******
			if(showViewType == 4){//聊天图片界面
				if(item.isChatSelected)
					holder.selected.setImageResource(R.mipmap.ft_pic_icon_yes);
				else
					holder.selected.setImageResource(R.mipmap.ft_pic_icon_wrong);
			}else{//动态图片界面
				if (item.isSelected) {
					holder.selected.setImageResource(R.mipmap.ft_pic_icon_yes);
				} else {
					holder.selected.setImageResource(R.mipmap.ft_pic_icon_wrong);
				}
			}

			final Holder holder1 = holder ;
			//选中/未选中状态点击事件
			holder.selected.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 检查视频和GIF文件大小限制
					if (item.getImgType() == 2 && item.getAudioSize() > 314572800L) {
						mHandler.sendEmptyMessage(1);
					} else if (item.getImgType() == 4 && item.getAudioSize() > 6291456L) {
						mHandler.sendEmptyMessage(2);
					} else {
						if (showViewType == 4) {
							// Below the cap the toggle always flips; at or above it, the else
							// branch only allows deselecting.
							if (Bimp.getChatSelectedPhotoListSize() < maxSelectedNum) {
								item.isChatSelected = !item.isChatSelected;
								if (item.isChatSelected) {
									L.e("选中");
									holder1.selected.setImageResource(R.mipmap.ft_pic_icon_yes);
									boolean flag = false;
									// Entries are matched by image path, so an item already in the
									// shared list (for example one picked in post mode) is flagged
									// instead of being added twice.
									if (Bimp.selectedPhotoList.size() > 0) {
										for (PublishPhotoItem photoitem : Bimp.selectedPhotoList) {
											if (photoitem.getImagePath().equals(item.getImagePath())) {
												flag = true;
												photoitem.setIsChatSelected(true);
											}
										}
									}
									if (!flag) {
										Bimp.selectedPhotoList.add(item);
									}
									if (textcallback != null)
										textcallback.onListen(Bimp.getChatSelectedPhotoListSize());
								} else if (!item.isChatSelected) {
									holder1.selected.setImageResource(R.mipmap.ft_pic_icon_wrong);
									if (Bimp.selectedPhotoList.size() > 0) {
										for (PublishPhotoItem photoitem : Bimp.selectedPhotoList) {
											if (photoitem.getImagePath().equals(item.getImagePath())) {
												// An item still selected for the post stays in the
												// shared list with only its chat flag cleared;
												// otherwise it is removed by path, using the
												// thumbnail path when the image path is null.
												if (!item.isSelected) {
													String imagePath = (item.getImagePath() == null) ? item.getThumbnailPath() : item.getImagePath();
													Bimp.removeSelectedPhotoList(imagePath);
												} else {
													photoitem.setIsChatSelected(false);
												}
												break;
											}
										}
									}

									if (textcallback != null)
										textcallback.onListen(Bimp.getChatSelectedPhotoListSize());
								}
							} else {
								// At the cap a selected item can still be deselected, while an
								// unselected one sends what=0 to the Handler unless
								// TimeUtils.isFastClick reports a rapid repeat.
								if (Bimp.getChatSelectedPhotoListSize() >= maxSelectedNum) {
									if (item.isChatSelected) {
										item.isChatSelected = item.isChatSelected ? false : true;
										holder1.selected.setImageResource(R.mipmap.ft_pic_icon_wrong);
										if (Bimp.selectedPhotoList.size() > 0) {
											for (PublishPhotoItem photoitem : Bimp.selectedPhotoList) {
												if (photoitem.getImagePath().equals(item.getImagePath())) {
													if (!item.isSelected) {
														String imagePath = (item.getImagePath() == null) ? item.getThumbnailPath() : item.getImagePath();
														Bimp.removeSelectedPhotoList(imagePath);
													} else {
														photoitem.setIsChatSelected(false);
													}
													break;
												}
											}
										}

										if (textcallback != null)
											textcallback.onListen(Bimp.getChatSelectedPhotoListSize());
									} else {
										if (!TimeUtils.isFastClick()) {
											Message message = Message.obtain(mHandler, 0);
											message.sendToTarget();
										}
									}
								}
							}
						} else {
							// Post mode mirrors the chat branch with isSelected and
							// getSelectedPhotoListSize; with a cap of 4 and four selected, tapping
							// a fifth item only sends what=0, and tapping a selected one removes
							// it and reports 3.
							if (Bimp.getSelectedPhotoListSize() < maxSelectedNum) {
								item.isSelected = !item.isSelected ? true : false;
								if (item.isSelected) {
									holder1.selected.setImageResource(R.mipmap.ft_pic_icon_yes);
									boolean flag = false;
									if (Bimp.selectedPhotoList.size() > 0) {
										for (PublishPhotoItem photoitem : Bimp.selectedPhotoList) {
											if (photoitem.getImagePath().equals(item.getImagePath())) {
												flag = true;
												photoitem.setIsSelected(true);
											}
										}
									}
									if (!flag) {
										Bimp.selectedPhotoList.add(item);
									}
									if (textcallback != null)
										textcallback.onListen(Bimp.getSelectedPhotoListSize());
								} else if (!item.isSelected) {
									holder1.selected.setImageResource(R.mipmap.ft_pic_icon_wrong);
									// Deselecting here removes the entry by path outright, without
									// looking at its chat flag.
									String imagePath = (item.getImagePath() == null) ? item.getThumbnailPath() : item.getImagePath();
									Bimp.removeSelectedPhotoList(imagePath);
									if (textcallback != null)
										textcallback.onListen(Bimp.getSelectedPhotoListSize());
								}
							} else {
								if (Bimp.getSelectedPhotoListSize() >= maxSelectedNum) {
									if (item.isSelected) {
										item.isSelected = item.isSelected ? false : true;
										holder1.selected.setImageResource(R.mipmap.ft_pic_icon_wrong);
										String imagePath = (item.getImagePath() == null) ? item.getThumbnailPath() : item.getImagePath();
										Bimp.removeSelectedPhotoList(imagePath);
										if (textcallback != null)
											textcallback.onListen(Bimp.getSelectedPhotoListSize());
									} else {
										if (!TimeUtils.isFastClick()) {
											Message message = Message.obtain(mHandler, 0);
											message.sendToTarget();
										}
									}
								}
							}
						}
					}
				}
			});
			
			//图片点击事件
			holder.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type 2 items open the video preview and all others the photo preview; only
					// the image path is passed, under the key mImagePath.
					Class mClass = PublishPhotoPreviewActivity.class;//图片预览（进入预览界面）
					if ( item.getImgType() == 2 ) //视频预览
						mClass = PublishVideoPreviewActivity.class ;
					Intent intent = new Intent(mActivity,mClass);
					Bundle bundle = new Bundle();
					bundle.putString("mImagePath", item.getImagePath());
					intent.putExtras(bundle);
					mActivity.startActivity(intent);					
				}
			});

		}
		return convertView;
	}

	//ViewHolder设置
	class Holder
	{
		private ImageView iv;
		private ImageView selected;
		private ImageView camera;
	}
}
