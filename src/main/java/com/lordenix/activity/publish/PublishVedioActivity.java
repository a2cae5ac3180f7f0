/*
 * Lets a member pick or record one video, upload it to Qiniu storage under a random UUID key, and
 * then post a dynamic that points to that key to the gateway. onCreate reads the stored
 * credentials, registers a local receiver for gallery picks and requests the upload token. The
 * chosen path reaches filePath either from onActivityResult (camera) or from the receiver
 * (chooser). Submit runs uploadData, and only an HTTP 200 upload leads on to sendData. The
 * submitting flag, the disabled button and the loading dialog are shared across these steps and
 * are restored on their failure branches.
 */
package com.lordenix.activity.publish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenix.activity.BaseActivity;
import com.lordenix.android.R;
import com.lordenix.dailog.PublicDailog;
import com.lordenix.mediachooser.MediaChooser;
import com.lordenix.mediachooser.activity.BucketHomeFragmentActivity;
import com.lordenix.network.NetTask;
import com.lordenix.util.KeyBoardUtils;
import com.lordenix.util.L;
import com.lordenix.util.SPUtils;
import com.lordenix.util.StringUtils;
import com.lordenix.util.ToastUtil;
import com.lordenix.util.ToolFor9Ge;
import com.lordenix.util.ToolUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishVedioActivity extends BaseActivity {
	private int memberId;
	private String signKey;
	private String sign;
	private TextView tv_cancal, tv_submit;
	private ImageView img_publish_vedio;
	private Dialog loadingDialog;
	/**
	 * Empty means no video has been chosen yet, and submit refuses to go on until the camera
	 * result or the chooser broadcast sets it.
	 */
	private String filePath = "";
	private EditText edit_publish_vedio;
	private String edit;
	/**
	 * Sent unchanged as the dynamicType parameter with every post.
	 */
	private String dynamicType = "2";
	/**
	 * Upload token taken from the secretKey response. It stays null until that request succeeds
	 * and is passed straight to UploadManager.put as the token.
	 */
	private String secretKey;
	private String mediaUrlList;
	private String coverUrl;
	/**
	 * A fresh UUID for each submit. It is used as the storage key and, through mediaUrlList and
	 * coverUrl, as the reference sent to the gateway.
	 */
	private String fileName;
	private static final int VIDEO_CAPTURE = 0;
	/**
	 * Blocks a second submit while an upload or post is in flight. It is cleared by the upload
	 * failure handler and at the start of the post callback.
	 */
	private boolean submitting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.publish_vedio);
		super.onCreate(savedInstanceState);
		mContext = PublishVedioActivity.this;
		loadingDialog = PublicDailog
				.createLoadingDialog(PublishVedioActivity.this, "正在提交…");
		init();
		// The token request starts at creation so it is normally ready by the time the user
		// submits; the callback fills secretKey asynchronously.
		getSecretKey();
		findViewById();
		setListener();

	}

	/**
	 * 查找控件
	 */
	private void findViewById() {
		tv_cancal = (TextView) findViewById(R.id.tv_cancal);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		img_publish_vedio = (ImageView) findViewById(R.id.img_publish_vedio);
		edit_publish_vedio = (EditText) findViewById(R.id.edit_publish_vedio);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Posted rather than run directly, so the text is set after the current resume pass. The
		// cursor is then placed at the end of the restored caption.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				if (!StringUtils.isEmpty(getIntent().getStringExtra("caption"))) {
					edit_publish_vedio.setText(getIntent().getStringExtra("caption"));
					edit_publish_vedio.setSelection((getIntent().getStringExtra("caption").length()));
				}
			}

		});

	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		tv_cancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The caption is captured and trimmed at click time, and sendData reads this field
				// later.
				edit = edit_publish_vedio.getText().toString().trim();
				if (ToolUtils.isEmpty(filePath)) {
					ToastUtil.show(mContext, "视频不能为空");
				} else if (!submitting) {
					submitting = true;
					tv_submit.setClickable(false);
					loadingDialog.show();
					fileName = UUID.randomUUID().toString();
					uploadData(new File(filePath), fileName);
					// The cover is not uploaded separately. It is the same key with a jpg
					// frame-at-offset-2 suffix, so the server derives it from the uploaded video.
					coverUrl = fileName + "?vframe/jpg/offset/2/";
					mediaUrlList = fileName;
					// Fallback timer: if the dialog is still showing after 15000 ms (15 s), it is
					// dismissed and the button is re-enabled, whatever state the upload or post is
					// in.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								tv_submit.setClickable(true);
							}
						}
					}, 15000);
				}
			}
		});
		img_publish_vedio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is closed first so it does not cover the popup that slides in from
				// the bottom.
				KeyBoardUtils.closeKeybord(edit_publish_vedio, mContext);
				new PopupWindows(PublishVedioActivity.this,
						img_publish_vedio);
			}
		});



	}

	/**
	 * 提交动态到服务器
	 */
	private void sendData() {
		// A retCode of "100" counts as success: the server message is shown and the screen closes.
		// Any other code shows the message and re-enables submit. A null response only clears
		// submitting and leaves the dialog to the 15-second timer.
		NetTask.INetComplete callbackCheck = new NetTask.INetComplete() {
			@Override
			public void complete(String stringMsg) {
				submitting = false;
				if (stringMsg != null) {
					try {
						JSONObject jsonString = new JSONObject(stringMsg);
						String status = jsonString.getString("retCode");
						if ("100".equals(status)) {
							ToastUtil.show(mContext,
									jsonString.getString("retMessage"));
							loadingDialog.dismiss();
							finish();

						} else {
							loadingDialog.dismiss();
							ToastUtil.show(mContext,
									jsonString.getString("retMessage"));
							tv_submit.setClickable(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loadingDialog.dismiss();
						tv_submit.setClickable(true);
					}
				}
			}
		};
		// Every value is sent as a form pair. memberId is turned into a string, and signKey and
		// sign are the stored values read in init.
		List<NameValuePair> paramsCheck = new ArrayList<NameValuePair>();
		paramsCheck.add(new BasicNameValuePair("caption", edit));
		paramsCheck.add(new BasicNameValuePair("memberId", memberId + ""));
		paramsCheck.add(new BasicNameValuePair("mediaUrlList", mediaUrlList));
		paramsCheck.add(new BasicNameValuePair("dynamicType", dynamicType));
		paramsCheck.add(new BasicNameValuePair("coverUrl", coverUrl));
		paramsCheck.add(new BasicNameValuePair("signKey", signKey));
		paramsCheck.add(new BasicNameValuePair("sign", sign));
		paramsCheck.add(new BasicNameValuePair("version", "1.0"));

		NetTask checkTask = new NetTask(mContext, paramsCheck, callbackCheck, 1);
		checkTask.execute("http://gateway.example:8075/gateway-web/addPhotosDynamic.htm");
	}

	/**
	 * 获取signKey 和 sign
	 */
	private void init() {
		// The defaults of 0 and empty strings apply when nothing is stored for the user.
		memberId = (Integer) SPUtils.get(getApplicationContext(), "memberId", 0);
		signKey = (String) SPUtils.get(getApplicationContext(), "signKey", "");
		sign = (String) SPUtils.get(getApplicationContext(), "sign", "");

		// Only local broadcasts with exactly this action reach the receiver. It stays registered
		// until onDestroy unregisters it.
		IntentFilter videoIntentFilter = new IntentFilter("lNc_videoSelectedAction");
		LocalBroadcastManager.getInstance(this).registerReceiver(videoBroadcastReceiver, videoIntentFilter);
	}

	BroadcastReceiver videoBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent data) {
			// The list extra carries the chosen file paths, and setAdapter uses only the first
			// one.
			setAdapter(data.getStringArrayListExtra("list"));
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful camera results are handled, so a cancelled capture leaves filePath as it
		// was.
		if (resultCode == Activity.RESULT_OK && requestCode == VIDEO_CAPTURE) {
			// 获取视频数据集合
			Uri uri = data.getData();
			// The returned content URI is queried and its first row read. The _data column gives
			// the file path used for both upload and thumbnail.
			Cursor cursor = (this.getContentResolver().query(uri, null, null,
					null, null));
			if (cursor != null && cursor.moveToNext()) {
				cursor.getInt(cursor.getColumnIndex("_id"));// 视频ID
				filePath = cursor
						.getString(cursor.getColumnIndex("_data")); // 视频的路径
				img_publish_vedio.setImageBitmap(getBitmap(filePath));
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 视频缩略图
	 */
	@SuppressLint("NewApi")
	public Bitmap getBitmap(String imgPath) {
		Bitmap bitmap = null;
		// Returns null when the version is below 8 or could not be parsed (-1). onActivityResult
		// passes the result straight to the ImageView, while setAdapter checks it for null.
		if (getAndroidSDKVersion() >= 8) {
			// Kind 1 is MINI_KIND. The frame is then rescaled by ToolFor9Ge.zoomImg with the given
			// ratio and bounds.
			bitmap = ThumbnailUtils.createVideoThumbnail(imgPath, 1);
			bitmap = ToolFor9Ge.zoomImg(bitmap, 1.33f, 680f, 510f);
		}
		return bitmap;

	}

	/**
	 * 获取androidSDK版本号
	 */
	public int getAndroidSDKVersion() {
		int version = -1;
		try {
			// Build.VERSION.SDK holds the version as a string, and -1 is kept if it does not
			// parse.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			System.out.println(e.toString());
		}
		return version;
	}

	/**
	 * 获取七牛key
	 */
	private void getSecretKey() {
		NetTask.INetComplete callback = new NetTask.INetComplete() {
			@Override
			public void complete(String stringMsg) {
				if (stringMsg != null) {
					try {
						JSONObject jsonString = new JSONObject(stringMsg);
						if (!jsonString.isNull("secretKey")) {
							secretKey = jsonString.getString("secretKey");
						} else {
							Toast.makeText(mContext, "获取secretKey错误",
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						L.e(e.getLocalizedMessage());
					}
				}
			}
		};
		List<NameValuePair> paramsSend = new ArrayList<NameValuePair>();
		NetTask checkTask = new NetTask(mContext, paramsSend, callback, 0);
		checkTask.execute("http://gateway.example:8075/gateway-web/secretKey.htm");
	}

	/**
	 * 上传视频
	 */
	private void uploadData(File bitmap, String strKey) {
		String key = strKey;
		String token = secretKey;
		UploadManager uploadManager = new UploadManager();
		// The secretKey token authorizes the put. statusCode 200 moves on to sendData; any other
		// status restores the submit state and shows a retry toast.
		uploadManager.put(bitmap, key, token,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
										 JSONObject response) {
						// info.error中包含了错误信息，可打印调试

						if (info.statusCode == 200) {
							sendData();
						} else {
							submitting = false;
							loadingDialog.dismiss();
							tv_submit.setClickable(true);
							Toast.makeText(mContext, "上传失败 请稍后重试",
									Toast.LENGTH_SHORT).show();
						}


					}
				}, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here: the keyboard is closed, the activity finishes, and returning true
		// skips the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			KeyBoardUtils.closeKeybord(edit_publish_vedio, mContext);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * popwindow
	 */
	public class PopupWindows extends PopupWindow {

		/**
		 * Constructing the popup shows it at once at the bottom of parent, so callers only need to
		 * create it.
		 */
		public PopupWindows(Context mContext, View parent) {
			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// An empty background drawable together with focusable and outside-touchable lets
			// touches outside the content, and the back key, dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setText("拍视频");
			bt1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					// Quality 1 requests high quality, and the duration limit is in seconds, so
					// capture stops at 30 s. The result comes back through onActivityResult as
					// VIDEO_CAPTURE.
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
					startActivityForResult(intent, VIDEO_CAPTURE);
					dismiss();

				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The chooser reports back through the local broadcast registered in init, not
					// through an activity result.
					getVideo();
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	/**
	 * 从相册选择视频
	 */
	public void getVideo() {
		// The typed caption goes along as the caption extra. onResume reads an extra with the same
		// name from this activity's launching intent.
		MediaChooser.setSelectionLimit(15);
		Intent intent = new Intent(mContext, BucketHomeFragmentActivity.class);
		intent.putExtra("caption", edit_publish_vedio.getText().toString());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in init.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(videoBroadcastReceiver);
		KeyBoardUtils.closeKeybord(edit_publish_vedio, mContext);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		KeyBoardUtils.closeKeybord(edit_publish_vedio, mContext);
		super.onPause();

	}

	/**
	 * Expects a non-empty list and uses only the first path, and only if that file exists. The
	 * video test is a substring check over the whole path for mp4, wmv, avi or 3gp. A match gets a
	 * video thumbnail (skipped if null); anything else is decoded as an image.
	 */
	private void setAdapter(List<String> filePathList) {
		File mediaFile = new File(filePathList.get(0));
		if (mediaFile.exists()) {

			filePath = filePathList.get(0);
			if (mediaFile.getPath().contains("mp4") || mediaFile.getPath().contains("wmv")
					|| mediaFile.getPath().contains("avi") || mediaFile.getPath().contains("3gp")) {
				// use to thumbnail
				Bitmap bm = getBitmap(mediaFile.getPath());


				if (bm != null) {
					img_publish_vedio.setImageBitmap(bm);
				}
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				// inSampleSize 2 halves each dimension. For example, 4000x3000 decodes as
				// 2000x1500, a quarter of the pixels.
				options.inSampleSize = 2;
				Bitmap myBitmap = BitmapFactory.decodeFile(mediaFile
						.getAbsolutePath(), options);
				img_publish_vedio.setImageBitmap(myBitmap);
			}

		}
	}

}
