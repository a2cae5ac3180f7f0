/*
 * Keeps each chosen picture as JPEG bytes and adds a thumbnail to a row; submit then uploads every
 * array with the token fetched in onCreate and, when the last upload has called back, posts the
 * caption and the generated keys. The lists photos and keys and the counters uploaded and
 * uploadFailed are shared between submit and the upload callbacks, and cameraFile carries the
 * camera's target file from choosePhoto to onActivityResult. The submit button stays disabled from
 * the start of the uploads until an upload fails or the post request answers.
 */
package com.lordenix.activity.publish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordenix.activity.BaseActivity;
import com.lordenix.android.R;
import com.lordenix.dailog.PublicDailog;
import com.lordenix.network.NetTask;
import com.lordenix.util.L;
import com.lordenix.util.SPUtils;
import com.lordenix.util.ToastUtil;
import com.lordenix.util.ToolFor9Ge;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes a picture post: up to 9 pictures from the camera or the gallery and a caption. The
 * pictures go to the upload server under new keys, then addPhotosDynamic.htm makes the post
 * (dynamicType 1, the keys comma-separated in mediaUrlList, the first one as cover).
 */
public class PublishPhotoActivity extends BaseActivity {

	private static final int MAX_PHOTOS = 9;
	private static final int MAX_SIDE = 1080;
	/**
	 * These request codes tell onActivityResult whether the picture is in cameraFile or in the
	 * returned intent's data.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	/**
	 * Pictures are kept in the order added; keys follows this order, and so do mediaUrlList and
	 * the cover.
	 */
	private final List<byte[]> photos = new ArrayList<byte[]>();
	private final List<String> keys = new ArrayList<String>();
	private EditText edit_publish_photo;
	private LinearLayout ll_publish_photos;
	private TextView tv_submit;
	private Dialog submitDialog;
	private File cameraFile;
	/**
	 * The number of callbacks received in the current submit, and whether any of them failed; both
	 * are reset at each submit.
	 */
	private int uploaded;
	private boolean uploadFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_photo);
		submitDialog = PublicDailog.createLoadingDialog(this, "正在提交…");
		edit_publish_photo = (EditText) findViewById(R.id.edit_publish_photo);
		ll_publish_photos = (LinearLayout) findViewById(R.id.ll_publish_photos);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		findViewById(R.id.tv_cancal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.img_publish_photo_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePhoto();
			}
		});
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		getSecretKey();
	}

	private void choosePhoto() {
		if (photos.size() >= MAX_PHOTOS) {
			ToastUtil.show(mContext, "最多" + MAX_PHOTOS + "张图片");
			return;
		}
		new AlertDialog.Builder(mContext).setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// With EXTRA_OUTPUT set, the camera writes into this new file and its
							// result need not carry the picture, so the file is kept in cameraFile
							// for onActivityResult.
							File dir = new File(Environment.getExternalStorageDirectory(), "66/Camera");
							if (!dir.exists() && !dir.mkdirs()) {
								ToastUtil.show(mContext, "SD不可用");
								return;
							}
							cameraFile = new File(dir, UUID.randomUUID().toString() + ".jpg");
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
							startActivityForResult(intent, TAKE_PHOTO);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent, PICK_PHOTO);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery adds nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri uri = null;
		if (requestCode == TAKE_PHOTO && cameraFile != null) {
			uri = Uri.fromFile(cameraFile);
		} else if (requestCode == PICK_PHOTO && data != null) {
			uri = data.getData();
		}
		if (uri != null) {
			addPhoto(uri);
		}
	}

	/** Reads the picture at most 1080 pixels on its longer side and shows it in the row. */
	private void addPhoto(Uri uri) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// The sample size doubles until the longer side divided by it is at most 1080: a
			// 4000×3000 photo tries 1, 2, then 4 (4000/4 = 1000) and decodes at 1000×750. A failed
			// bounds pass leaves the sizes at -1, so the loop ends at once.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			L.e("PublishPhotoActivity", e.toString());
		}
		if (bitmap == null) {
			ToastUtil.show(mContext, "照片获取失败");
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// What gets uploaded is this re-encoded JPEG at quality 90, not the source file.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		photos.add(out.toByteArray());
		ImageView thumb = new ImageView(mContext);
		// This is 72 dp in pixels; at density 2.0 the thumbnail is 144 px square with an 18 px
		// gap.
		int size = (int) (72 * getResources().getDisplayMetrics().density);
		thumb.setImageBitmap(ToolFor9Ge.zoomImg(bitmap, 1f, size, size));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.rightMargin = size / 8;
		// The thumbnail goes just before the row's last child, so that child stays at the end and
		// the thumbnails follow the order of photos.
		ll_publish_photos.addView(thumb, ll_publish_photos.getChildCount() - 1, params);
	}

	private void submit() {
		if (photos.isEmpty()) {
			ToastUtil.show(mContext, "图片不能为空");
			return;
		}
		tv_submit.setClickable(false);
		submitDialog.show();
		// keys is rebuilt in photo order each round, so a retry uploads under all new keys.
		keys.clear();
		uploaded = 0;
		uploadFailed = false;
		UploadManager uploadManager = new UploadManager();
		for (byte[] photo : photos) {
			String key = UUID.randomUUID().toString();
			keys.add(key);
			uploadManager.put(photo, key, secretKey, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					// Every callback counts, failed or not, so whichever arrives last decides:
					// with 3 photos the first two return early, and the third either reports a
					// failure or calls sendData.
					uploaded++;
					if (info.statusCode != 200) {
						L.e("qiniu", info.toString());
						uploadFailed = true;
					}
					if (uploaded < photos.size()) {
						return;
					}
					if (uploadFailed) {
						submitDialog.dismiss();
						tv_submit.setClickable(true);
						ToastUtil.show(mContext, "上传失败 请稍后重试");
					} else {
						sendData();
					}
				}
			}, null);
		}
	}

	private void sendData() {
		StringBuilder mediaUrlList = new StringBuilder();
		for (String key : keys) {
			if (mediaUrlList.length() > 0) {
				mediaUrlList.append(',');
			}
			mediaUrlList.append(key);
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("caption", edit_publish_photo.getText().toString().trim()));
		params.add(new BasicNameValuePair("memberId", SPUtils.get(mContext, "memberId", 0) + ""));
		params.add(new BasicNameValuePair("mediaUrlList", mediaUrlList.toString()));
		params.add(new BasicNameValuePair("dynamicType", "1"));
		// keys has at least one entry here because submit refuses an empty list.
		params.add(new BasicNameValuePair("coverUrl", keys.get(0)));
		params.add(new BasicNameValuePair("signKey", getSignKey()));
		params.add(new BasicNameValuePair("sign", getSign()));
		params.add(new BasicNameValuePair("version", "1.0"));
		new NetTask(mContext, params, new NetTask.INetComplete() {
			@Override
			public void complete(String stringMsg) {
				submitDialog.dismiss();
				tv_submit.setClickable(true);
				// A null reply from NetTask is treated as a network failure.
				if (stringMsg == null) {
					ToastUtil.show(mContext, "网络异常,请稍后再试");
					return;
				}
				try {
					JSONObject json = new JSONObject(stringMsg);
					ToastUtil.show(mContext, json.getString("retMessage"));
					// The server's message is shown whatever the code; only retCode "100" closes
					// the screen, and otherwise the pictures stay for another try.
					if ("100".equals(json.getString("retCode"))) {
						finish();
					}
				} catch (JSONException e) {
					L.e("PublishPhotoActivity", e.toString());
				}
			}
		}, 0).execute("http://gateway.example:8075/gateway-web/addPhotosDynamic.htm");
	}

	private void getSecretKey() {
		new NetTask(mContext, new ArrayList<NameValuePair>(), new NetTask.INetComplete() {
			@Override
			public void complete(String stringMsg) {
				try {
					// A null reply, or one without secretKey, only shows a toast and leaves
					// secretKey unchanged.
					if (stringMsg != null && !new JSONObject(stringMsg).isNull("secretKey")) {
						secretKey = new JSONObject(stringMsg).getString("secretKey");
					} else {
						ToastUtil.show(mContext, "获取secretKey错误");
					}
				} catch (JSONException e) {
					L.e("PublishPhotoActivity", e.toString());
				}
			}
		}, 0).execute("http://gateway.example:8075/gateway-web/secretKey.htm");
	}
}
