/*
 * Collects a member's profile (nickname, area, gender and avatar) and submits it to the server.
 * Clicking next validates the fields and asks the server whether the nickname exists. Only when
 * the name is free does it call SendSave, which stores the profile and opens MainActivity. The
 * avatar goes from camera or gallery through onActivityResult to the system crop screen;
 * saveCropPhoto then shows it and uploadData sends it to Qiniu storage using the token fetched by
 * getSecretKey in init. The fields gender, address, loginMemberName and headerUrl are shared
 * between these callbacks and all end up in the save request.
 */
package com.lordenix.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenix.activity.BaseCommonActivity;
import com.lordenix.activity.MainActivity;
import com.lordenix.address.SelectAreaPopupWindows;
import com.lordenix.android.R;
import com.lordenix.config.Constants;
import com.lordenix.imagecache.PhotoUtil;
import com.lordenix.network.NetTask;
import com.lordenix.util.L;
import com.lordenix.util.SPUtils;
import com.lordenix.util.StringUtils;
import com.lordenix.util.ToastUtil;
import com.lordenix.util.ToolUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteRegistMsgActivity extends BaseCommonActivity {

	protected EditText txt_consummate_address, txt_consummate_memberName;
	protected TextView txt_tjtx;
	/**
	 * Label text of the checked radio button, or the stored gender copied in init; filled with a
	 * default literal on submit if still empty.
	 */
	private String gender;
	protected RadioGroup group;
	private String address;
	private String loginMemberName;
	protected Button btn_consummate_next;
	protected ImageView img_consummate_headerUrl;
	protected LinearLayout wrma;
	/**
	 * Folder for camera shots, built in onCreate; the camera handler appends a UUID directly to
	 * it, so it must end with a slash.
	 */
	private String imgPath;
	/**
	 * Set in init and used to launch the camera and gallery for results.
	 */
	private Activity mActivity;
	/**
	 * Starts as the stored header URL from userInfo and is replaced by the upload key once an
	 * upload succeeds; SendSave sends whatever it holds at that moment.
	 */
	private String headerUrl;
	protected ImageButton mBack;
	protected RadioButton radioMale, radioFemale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consummate);
		initProvinceDatas();
		initGameDatas();
		findViewById();
		setListener();
		// init must run after findViewById because it writes into the address field, and it sets
		// mContext, which getSecretKey and the click listeners use.
		init();

		// Photos taken with the camera are stored under <storage>/66/Camera/
		imgPath = Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED) ? Environment
				.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
		// When external storage is not mounted a fixed fallback root is used, so the camera target
		// is always some /66/Camera/ folder.
		imgPath += "/66/Camera/";
	}

	private void findViewById() {
		btn_consummate_next = (Button) findViewById(R.id.btn_consummate_next);
		txt_consummate_address = (EditText) findViewById(R.id.txt_consummate_address);
		txt_consummate_memberName = (EditText) findViewById(R.id.txt_consummate_memberName);
		txt_tjtx = (TextView) findViewById(R.id.TextView02);
		img_consummate_headerUrl = (ImageView) findViewById(R.id.img_consummate_headerUrl);
		group = (RadioGroup) findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(mChangeRadio);
		radioMale = (RadioButton) findViewById(R.id.radioMale);
		radioFemale = (RadioButton) findViewById(R.id.radioFemale);
		mBack = (ImageButton) findViewById(R.id.btn_dlhead_top);
		wrma = (LinearLayout) findViewById(R.id.wrma);
	}

	/**
	 * Maps the checked button to its label; any other id leaves gender unchanged.
	 */
	private OnCheckedChangeListener mChangeRadio = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == radioMale.getId()) {
				gender = (String) radioMale.getText();
			} else if (checkedId == radioFemale.getId()) {
				gender = (String) radioFemale.getText();
			}
		}
	};

	private void setListener() {

		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txt_consummate_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup receives the loaded province, city and district data and the address
				// field it reports into.
				new SelectAreaPopupWindows(mContext, wrma,
						WriteRegistMsgActivity.this, mProvinceDatas,
						mCitisDatasMap, mDistrictDatasMap,
						txt_consummate_address);
			}
		});

		btn_consummate_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A stored memberId of 0, the default when none is saved, means no logged-in
				// member, so the user is sent to LoginActivity and this screen closes.
				memberId = (Integer) SPUtils.get(getApplicationContext(),
						"memberId", 0);
				if (memberId == 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
					finish();
					return;
				}
				// signKey and sign are read on every click and passed unchanged to the save
				// request.
				signKey = (String) SPUtils.get(getApplicationContext(),
						"signKey", "");
				sign = (String) SPUtils.get(getApplicationContext(),
						"sign", "");

				loginMemberName = txt_consummate_memberName.getText().toString()
						.trim();

				address = txt_consummate_address.getText().toString().trim();

				// The checks run in order and stop at the first failure: empty nickname, then
				// nickname format, then empty area; only when all pass is the server asked.
				if (ToolUtils.isEmpty(loginMemberName)) {
					ToastUtil.show(mContext, "\u6635\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
				}
				else if (!ToolUtils.isUserName(loginMemberName)) {
					ToastUtil.show(mContext, "\u6635\u79f0\u53ea\u652f\u63014~12\u4e2a\u5b57\u7b26,\u652f\u6301\u4e2d\u82f1\u6587,\u6570\u5b57");
				}

				else if (ToolUtils.isEmpty(address)) {
					ToastUtil.show(mContext, "\u5730\u533a\u4e0d\u80fd\u4e3a\u7a7a");
				} else {
					// Default gender when none was chosen
					if (ToolUtils.isEmpty(gender)) {
						// Used only when no button was checked and userInfo held no gender.
						gender = "\u7537";
					}
					// Check that the nickname is free before saving the profile
					NetTask.INetComplete callback = new NetTask.INetComplete() {

						@Override
						public void complete(String stringMsg) {
							// Moves on to SendSave only when retCode is "100" and result.exist is
							// present and false; a missing exist flag does nothing, and any other
							// retCode shows retMessage.
							if (stringMsg != null) {
								try {
									JSONObject jsonString = new JSONObject(
											stringMsg);
									String status = jsonString
											.getString("retCode");
									if ("100".equals(status)) {
										JSONObject result = jsonString
												.getJSONObject("result");
										if (!result.isNull("exist")) {
											if (result
													.getBoolean("exist")) {
												ToastUtil.show(mContext, "\u6635\u79f0\u5df2\u5b58\u5728");
											} else {
												SendSave();
											}
										}
									} else {
										ToastUtil.show(mContext, jsonString
												.getString("retMessage"));
									}
								} catch (JSONException e) {
									L.e(e.getLocalizedMessage());
								}
							}
						}
					};
					// Only the nickname goes into the existence check; the other fields wait for
					// SendSave.
					List<NameValuePair> paramsSend = new ArrayList<NameValuePair>();
					paramsSend.add(new BasicNameValuePair(
							"memberName", loginMemberName));

					new NetTask(WriteRegistMsgActivity.this.mContext,
							paramsSend, callback, 0)
							.execute("http://api.example:8075/gateway-web/member_name_exist.htm");

				}
			}
		});

		img_consummate_headerUrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Let the user take a photo or pick one from the gallery
				new AlertDialog.Builder(mContext)
						.setTitle("\u4fee\u6539\u5934\u50cf")
						.setItems(
								new String[] { "\u62cd\u7167\u4e0a\u4f20", "\u4e0a\u4f20\u624b\u673a\u4e2d\u7684\u7167\u7247" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											Intent takeIntent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											// Creates the folder and an empty file first so the
											// camera has a path to write into.
											File sdDirFile = new File(imgPath);
											if (!sdDirFile.exists())
												sdDirFile.mkdirs();

											// Kept in the static Constants.mUploadPhotoPath
											// because onActivityResult needs it after the camera
											// returns; each shot gets a fresh random name.
											Constants.mUploadPhotoPath = imgPath
													+ UUID.randomUUID()
															.toString();

											File sdPhotoFile = new File(
													Constants.mUploadPhotoPath);
											if (!sdPhotoFile.exists()) {
												try {
													sdPhotoFile
															.createNewFile();
												} catch (IOException e) {
												}
											}

											// The camera writes the photo into this file
											takeIntent
													.putExtra(
															MediaStore.EXTRA_OUTPUT,
															Uri.fromFile(sdPhotoFile));

											// Request code 7 routes to the camera case of
											// onActivityResult, which reads the photo from the
											// file rather than from the returned intent.
											mActivity
													.startActivityForResult(
															takeIntent,
															7);
											break;
										case 1:
											Intent choosePhotoIntent = new Intent(
													Intent.ACTION_PICK, null);
											choosePhotoIntent
													.setDataAndType(
															MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
															"image/*");
											// Request code 8 returns the chosen image's Uri as the
											// result intent's data.
											mActivity
													.startActivityForResult(
															choosePhotoIntent,
															8);
											break;
										}

									}

								})
						.setNegativeButton("\u53d6\u6d88",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}

								}).create().show();

			}
		});

	}

	private void init() {

		initHead();
		// initHead runs first so that top_head is available here.
		top_head.setText("\u5b8c\u5584\u4e2a\u4eba\u8d44\u6599");

		// Must precede getSecretKey, whose NetTask and toast use mContext; the listeners only read
		// mContext and mActivity when clicked.
		mContext = this;

		mActivity = this;

		// The upload token is requested once per screen; uploadData reads secretKey as it is when
		// the crop finishes.
		getSecretKey();
		top_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Prefills from the shared userInfo; empty values leave the field and defaults untouched.
		String mAddress = yxqAapplication.userInfo.getAddress();
		String mHeaderUrl = yxqAapplication.userInfo.getHeaderUrl();
		String mGender = yxqAapplication.userInfo.getGender();
		if (!StringUtils.isEmpty(mAddress)) {
			txt_consummate_address.setText(mAddress);
		}

		if (!StringUtils.isEmpty(mHeaderUrl)) {
			headerUrl = mHeaderUrl;
		}

		if (!StringUtils.isEmpty(mGender)) {
			gender = mGender;
		}

		if (yxqAapplication.userInfo.getBitmap() != null) {
			setAvatar(yxqAapplication.userInfo.getBitmap());
		}
	}

	/**
	 * Uploads the bitmap bytes under a new random key, using secretKey as the upload token; the
	 * result arrives later in the completion handler.
	 */
	private void uploadData(Bitmap bitmap) {
		byte[] data = PhotoUtil.Bitmap2Bytes(bitmap);
		String key = UUID.randomUUID().toString();
		String token = secretKey;
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(data, key, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info,
					JSONObject response) {
				// Only a successful upload replaces headerUrl, storing the random key rather than
				// a full URL; on failure the previous value stays.
				if (info.isOK()) {
					headerUrl = key;
				}
				L.e("qiniu", info.toString());

			}
		}, null);
	}

	/**
	 * Shows the bitmap and hides the hint text; called from init with the stored bitmap and from
	 * saveCropPhoto.
	 */
	public void setAvatar(Bitmap bitmap) {
		img_consummate_headerUrl.setImageBitmap(bitmap);
		txt_tjtx.setVisibility(View.GONE);
	}

	// Handles camera, gallery, crop and area selection results
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// After the camera, the photo is read from the saved path and sent to the crop screen.
		case 7:
			if (resultCode == RESULT_OK) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File sdPhotoFile = new File(Constants.mUploadPhotoPath);
					startPhotoZoom(Uri.fromFile(sdPhotoFile));
				} else {
					Toast.makeText(this, "SD\u4e0d\u53ef\u7528", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "\u53d6\u6d88\u4e0a\u4f20", Toast.LENGTH_SHORT).show();
			}
			break;
		case 8:
			// A null intent is treated as a cancel before resultCode is looked at.
			if (data == null) {
				Toast.makeText(this, "\u53d6\u6d88\u4e0a\u4f20", Toast.LENGTH_SHORT).show();
				return;
			}
			if (resultCode == RESULT_OK) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Uri originalUri = data.getData();
					startPhotoZoom(originalUri);
				} else {
					Toast.makeText(this, "SD\u4e0d\u53ef\u7528", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "\u7167\u7247\u83b7\u53d6\u5931\u8d25", Toast.LENGTH_SHORT).show();
			}
			break;
		// Crop result; the bitmap comes back inside the intent because startPhotoZoom asks for
		// return-data.
		case 9:
			if (data == null) {
				Toast.makeText(this, "\u53d6\u6d88\u4e0a\u4f20", Toast.LENGTH_SHORT).show();
				return;
			}

			saveCropPhoto(data);

			break;

		// Request code 10 carries the chosen area in the strArea extra; a null intent keeps the
		// old text.
		case 10:
			if (data != null) {
				String strArea = data.getStringExtra("strArea");
				txt_consummate_address.setText(strArea);
			} else {
				Toast.makeText(this, "\u5730\u533a\u672a\u4fee\u6539", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	// Starts the system crop activity with a square 200x200 output
	private void startPhotoZoom(Uri uri) {

		// With return-data set, the crop screen puts the bitmap in the result extras under "data",
		// which saveCropPhoto reads after request code 9.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 9);
	}

	// Rounds the cropped photo, shows it and uploads it
	private void saveCropPhoto(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			if (bitmap != null) {
				// Corners are rounded with radius 15 before both display and upload, so the stored
				// avatar is the rounded one.
				bitmap = PhotoUtil.toRoundCorner(bitmap, 15);
			}

			if (bitmap != null) {
				setAvatar(bitmap);
				uploadData(bitmap);
			}
		} else {
			Toast.makeText(this, "\u83b7\u53d6\u88c1\u526a\u7167\u7247\u9519\u8bef", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts an empty parameter list and stores the secretKey field of the reply; a missing key
	 * shows a toast and leaves secretKey as it was.
	 */
	private void getSecretKey() {

		NetTask.INetComplete callback = new NetTask.INetComplete() {

			@Override
			public void complete(String stringMsg) {
				if (stringMsg != null) {
					try {
						JSONObject jsonString = new JSONObject(stringMsg);
						if (!jsonString.isNull("secretKey")) {
							secretKey = jsonString
									.getString("secretKey");
						} else {
							Toast.makeText(mContext, "\u83b7\u53d6secretKey\u9519\u8bef", 0).show();
						}
					} catch (JSONException e) {
						L.e(e.getLocalizedMessage());
					}
				}
			}
		};
		List<NameValuePair> paramsSend = new ArrayList<NameValuePair>();
		new NetTask(mContext, paramsSend, callback, 0)
				.execute("http://api.example:8075/gateway-web/secretKey.htm");
	}

	/**
	 * Sends memberId, the four profile fields, signKey and sign. On retCode "100" it saves
	 * memberName to preferences, copies the profile into userInfo, opens MainActivity on tab 0 and
	 * closes this screen; otherwise it shows retMessage.
	 */
	private void SendSave() {
		NetTask.INetComplete callback = new NetTask.INetComplete() {

			@Override
			public void complete(String stringMsg) {
				if (stringMsg != null) {
					try {
						JSONObject jsonString = new JSONObject(stringMsg);
						String status = jsonString.getString("retCode");
						if ("100".equals(status)) {

							ToastUtil.show(mContext, "\u8d44\u6599\u5df2\u5b8c\u5584");
							SPUtils.put(getApplicationContext(),
									"memberName", loginMemberName);
							yxqAapplication.userInfo
									.setMemberName(loginMemberName);
							yxqAapplication.userInfo.setHeaderUrl(headerUrl);
							yxqAapplication.userInfo.setAddress(address);
							yxqAapplication.userInfo.setGender(gender);
							Intent intent = new Intent(mContext,
									MainActivity.class);
							intent.putExtra("tabhostIndex", 0);
							startActivity(intent);
							finish();
						} else {
							ToastUtil.show(mContext,
									jsonString.getString("retMessage"));
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}
		};
		List<NameValuePair> paramsSend = new ArrayList<NameValuePair>();
		// memberId becomes text by concatenation, e.g. 42 is sent as "42".
		paramsSend.add(new BasicNameValuePair("memberId", ""
				+ memberId));
		paramsSend.add(new BasicNameValuePair("memberName",
				loginMemberName));
		paramsSend.add(new BasicNameValuePair("address", address));
		paramsSend.add(new BasicNameValuePair("gender", gender));
		// May still be the stored value, or null, if no avatar upload has succeeded yet.
		paramsSend.add(new BasicNameValuePair("headerUrl", headerUrl));
		paramsSend.add(new BasicNameValuePair("signKey", signKey));
		paramsSend.add(new BasicNameValuePair("sign", sign));
		new NetTask(
				mContext,
				paramsSend,
				callback,
				1)
				.execute("http://api.example:8075/gateway-web/modify_personal_info.htm");
	}
}
