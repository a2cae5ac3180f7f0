/*
 * Shows and edits the signed-in member's profile: nickname, address, signature, game area, game id
 * and avatar. The widgets are filled from the shared yxqAapplication.userInfo object. Each
 * committed edit is written into userInfo and then posted through NetTask. Text fields commit when
 * they lose focus, while the picker-driven address and game area commit on any text change. A
 * nickname must first pass a local format check and a server existence check. An avatar goes
 * through camera or gallery, then the system crop screen, then an upload whose key becomes
 * headerUrl. Leaving compares the widgets with userInfo and asks before finishing when they
 * differ.
 */
package com.lordenix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenix.activity.login.LoginActivity;
import com.lordenix.address.ChildAdapter;
import com.lordenix.address.GroupAdapter;
import com.lordenix.address.SelectAreaPopupWindows;
import com.lordenix.address.SelectGameAreaPopupWindows;
import com.lordenix.android.R;
import com.lordenix.config.Constants;
import com.lordenix.dailog.CustomDialog;
import com.lordenix.imagecache.PhotoUtil;
import com.lordenix.network.NetTask;
import com.lordenix.util.KeyBoardUtils;
import com.lordenix.util.L;
import com.lordenix.util.SPUtils;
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

public class MemberInfoActivity extends BaseCommonActivity {
	protected LinearLayout ll_member_info_tx;

	protected RelativeLayout layout_member_info_tx;

	protected RelativeLayout layout_member_info_name;

	protected RelativeLayout layout_member_info_address;

	protected RelativeLayout layout_member_info_qm;

	protected RelativeLayout layout_member_info_gameinfo;

	protected RelativeLayout layout_member_info_gameinfo_qf;

	protected RelativeLayout layout_member_info_gameinfo_id;

	protected EditText text_member_info_name;

	protected TextView text_member_info_address;

	protected EditText text_member_info_qm;

	protected TextView text_member_info_gameinfo_qf;

	protected EditText text_member_info_gameinfo_id;

	protected TextView text_member_info_sex;

	protected ImageButton btn_dlhead_top;

	protected TextView dl_head;

	protected ImageView imgbtn_member_info_tx;

	private Activity mActivity;

	TranslateAnimation animation;

	/**
	 * Passed as the first argument to lockUnlock. It is private and assigned only here, so
	 * lockUnlock always takes its requestFocus branch.
	 */
	private boolean isON = true;

	/**
	 * The field the user is currently editing. The focus listeners and lockUnlock set it, and the
	 * container's touch listener and the save dialog pass it to KeyBoardUtils.closeKeybord to hide
	 * the soft keyboard.
	 */
	private EditText editText;

	private boolean isMemberInfoChange = false;

	private boolean isGameInfoChange = false;

	public static int screen_width = 0;

	public static int screen_height = 0;

	ListView groupListView = null;
	ListView childListView = null;

	GroupAdapter groupAdapter = null;
	ChildAdapter childAdapter = null;

	PopupWindow mPopupWindow = null;

	/**
	 * The trimmed nickname waiting on the server's existence check. The async callback reads it,
	 * so it is kept as a field rather than a local.
	 */
	private String temp_member_info_name;

	/**
	 * The avatar key sent as "headerUrl" in updateUserInfo. init fills it from userInfo when it is
	 * null. A successful upload in uploadData replaces it with the new key, and the back handlers
	 * compare it against userInfo.
	 */
	private String headerUrl;

	/**
	 * Directory for camera captures. onCreate builds it to end with a slash, so a UUID can be
	 * appended directly to form a file path.
	 */
	private String imgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_info);
		// Order matters here. findViewById must bind the widgets before init writes into them and
		// before setListener attaches handlers. init also fills the views before any TextWatcher
		// is attached, so the initial setText calls do not trigger saves.
		findViewById();
		init();
		setListener();

		initProvinceDatas();
		initGameDatas();
		// Builds the capture directory. For example, if external storage reports "mounted" at
		// /storage/emulated/0, imgPath becomes "/storage/emulated/0/66/Camera/". Otherwise it
		// falls back to the fixed /mnt/sdcard prefix.
		if (Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {

			imgPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

		} else {
			imgPath = "/mnt/sdcard";
		}
		imgPath = imgPath + "/66/Camera" + "/";
	}

	/**
	 * 初始化
	 */
	private void findViewById() {
		btn_dlhead_top = (ImageButton) findViewById(R.id.btn_dlhead_top);
		dl_head = (TextView) findViewById(R.id.dl_head);
		layout_member_info_tx = (RelativeLayout) findViewById(R.id.layout_member_info_tx);
		layout_member_info_name = (RelativeLayout) findViewById(R.id.layout_member_info_name);
		layout_member_info_address = (RelativeLayout) findViewById(R.id.layout_member_info_address);
		layout_member_info_qm = (RelativeLayout) findViewById(R.id.layout_member_info_qm);
		layout_member_info_gameinfo = (RelativeLayout) findViewById(R.id.layout_member_info_gameinfo);
		layout_member_info_gameinfo_qf = (RelativeLayout) findViewById(R.id.layout_member_info_gameinfo_qf);
		layout_member_info_gameinfo_id = (RelativeLayout) findViewById(R.id.layout_member_info_gameinfo_id);
		imgbtn_member_info_tx = (ImageView) findViewById(R.id.imgbtn_member_info_tx);
		text_member_info_name = (EditText) findViewById(R.id.text_member_info_name);
		text_member_info_sex = (TextView) findViewById(R.id.text__member_info_sex);
		text_member_info_address = (TextView) findViewById(R.id.text_member_info_address);
		text_member_info_qm = (EditText) findViewById(R.id.text_member_info_qm);

		text_member_info_gameinfo_qf = (TextView) findViewById(R.id.text_member_info_gameinfo_qf);
		text_member_info_gameinfo_id = (EditText) findViewById(R.id.text_member_info_gameinfo_id);

		ll_member_info_tx = (LinearLayout) findViewById(R.id.ll_member_info_tx);
	}

	private void init() {
		initHead();
		mActivity = this;
		top_head.setText("个人资料");
		// Starts an async request. secretKey is only set once its callback runs, and uploadData
		// later uses that value as its upload token.
		getSecretKey();

		text_member_info_name.setText(yxqAapplication.userInfo.getMemberName());

		imgbtn_member_info_tx
				.setImageBitmap(yxqAapplication.userInfo.getBitmap());
		text_member_info_sex.setText(yxqAapplication.userInfo.getGender());
		text_member_info_address.setText(yxqAapplication.userInfo.getAddress());
		text_member_info_qm.setText(yxqAapplication.userInfo.getSign());

		text_member_info_gameinfo_qf.setText(yxqAapplication.userInfo
				.getAreaId());
		text_member_info_gameinfo_id.setText(yxqAapplication.userInfo
				.getGameId());
		// Only seeds headerUrl when it is still unset, so a key already stored by an upload is not
		// overwritten with the cached one.
		if (headerUrl == null)
			headerUrl = yxqAapplication.userInfo.getHeaderUrl();
	}

	private void setListener() {

		// Touching the outer container moves focus onto it. That takes focus from whichever
		// EditText had it and fires that field's focus-loss listener, which saves the edit.
		// Returning false lets the touch continue to be handled normally.
		ll_member_info_tx.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				ll_member_info_tx.setFocusable(true);
				ll_member_info_tx.setFocusableInTouchMode(true);
				ll_member_info_tx.requestFocus();
				ll_member_info_tx.requestFocusFromTouch();
				KeyBoardUtils.closeKeybord(editText, mContext);// 关闭软键盘
				return false;
			}
		});

		btn_dlhead_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Leaving without a prompt requires every displayed value to equal userInfo and
				// headerUrl to equal the cached header URL. Committed edits are copied into
				// userInfo by the listeners below, so a mismatch means something was changed but
				// not yet committed.
				if (text_member_info_name.getText().toString()
						.equals(yxqAapplication.userInfo.getMemberName())
						&& text_member_info_address.getText().toString()
								.equals(yxqAapplication.userInfo.getAddress())
						&& text_member_info_qm.getText().toString()
								.equals(yxqAapplication.userInfo.getSign())
						&& text_member_info_gameinfo_qf.getText().toString()
								.equals(yxqAapplication.userInfo.getAreaId())
						&& text_member_info_gameinfo_id.getText().toString()
								.equals(yxqAapplication.userInfo.getGameId())
						&& headerUrl.equals(yxqAapplication.userInfo
								.getHeaderUrl())) {
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("MyuserName", yxqAapplication.userInfo
							.getMemberName());
					resultIntent.putExtras(bundle);
					// Result code 1 carries the current member name back to the caller under
					// "MyuserName".
					setResult(1, resultIntent);
					finish();
				}

				else {
					// The positive button is labelled "否" (no) and just finishes. The negative "是"
					// (yes) first moves focus to the container so the active field's focus-loss
					// listener runs its save, then finishes with the same result.
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
					builder.setMessage("资料已修改，是否保存")
							.setPositiveButton(
									"否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											Intent resultIntent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putString("MyuserName",
													yxqAapplication.userInfo
															.getMemberName());
											resultIntent.putExtras(bundle);
											setResult(1, resultIntent);
											finish();
										}
									})
							.setNegativeButton(
									"是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											ll_member_info_tx
													.setFocusable(true);
											ll_member_info_tx
													.setFocusableInTouchMode(true);
											ll_member_info_tx.requestFocus();
											ll_member_info_tx
													.requestFocusFromTouch();
											KeyBoardUtils.closeKeybord(
													editText, mContext);// 关闭软键盘

											Intent resultIntent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putString(
													"MyuserName",
													yxqAapplication.userInfo
															.getMemberName());
											resultIntent.putExtras(bundle);
											setResult(1, resultIntent);
											finish();

										}
									});
					builder.create().show();
				}
			}
		});
		// Same leave logic as the top-left button. Only the order in which the dialog buttons are
		// attached differs, and each label keeps the same action.
		dl_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (text_member_info_name.getText().toString()
						.equals(yxqAapplication.userInfo.getMemberName())
						&& text_member_info_address.getText().toString()
								.equals(yxqAapplication.userInfo.getAddress())
						&& text_member_info_qm.getText().toString()
								.equals(yxqAapplication.userInfo.getSign())
						&& text_member_info_gameinfo_qf.getText().toString()
								.equals(yxqAapplication.userInfo.getAreaId())
						&& text_member_info_gameinfo_id.getText().toString()
								.equals(yxqAapplication.userInfo.getGameId())
						&& headerUrl.equals(yxqAapplication.userInfo
								.getHeaderUrl())) {
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("MyuserName", yxqAapplication.userInfo
							.getMemberName());
					resultIntent.putExtras(bundle);
					setResult(1, resultIntent);
					finish();
				}

				else {
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
					builder.setMessage("资料已修改，是否保存")
							.setNegativeButton(
									"是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											ll_member_info_tx
													.setFocusable(true);
											ll_member_info_tx
													.setFocusableInTouchMode(true);
											ll_member_info_tx.requestFocus();
											ll_member_info_tx
													.requestFocusFromTouch();
											KeyBoardUtils.closeKeybord(
													editText, mContext);// 关闭软键盘

											Intent resultIntent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putString(
													"MyuserName",
													yxqAapplication.userInfo
															.getMemberName());
											resultIntent.putExtras(bundle);
											setResult(1, resultIntent);
											finish();
										}
									})
							.setPositiveButton(
									"否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											Intent resultIntent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putString("MyuserName",
													yxqAapplication.userInfo
															.getMemberName());
											resultIntent.putExtras(bundle);
											setResult(1, resultIntent);
											finish();
										}
									});
					builder.create().show();
				}
			}
		});
		// Offers two sources. Item 0 launches the camera with request code 7 and writes to a fresh
		// UUID-named file under imgPath. Item 1 opens the image gallery with request code 8. Both
		// results arrive in onActivityResult.
		layout_member_info_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
						.setTitle("修改头像").setItems(
								new String[] { "拍照上传", "上传手机中的照片" },
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent;
										switch (which) {
										case 0:
											// 拍照上传
											intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											// 必须确保外存可用
											File path1 = new File(imgPath);
											if (!path1.exists()) {
												path1.mkdirs();
											}
											// 保存拍照文件的根路径
											Constants.mUploadPhotoPath = imgPath
													+ UUID.randomUUID()
															.toString();
											File file = new File(
													Constants.mUploadPhotoPath);
											if (!file.exists()) {
												try {
													file.createNewFile();
												} catch (IOException e) {
												}
											}
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(file));
											mActivity
													.startActivityForResult(
															intent,
															7);
											break;
										case 1:
											// 手机相册
											intent = new Intent(
													Intent.ACTION_PICK, null);
											intent.setDataAndType(
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
													"image/*");
											mActivity
													.startActivityForResult(
															intent,
															8);
											break;
										default:
											break;
										}
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						builder.create().show();
			}
		});

		// Tapping either the row or the field itself runs lockUnlock, which clears the placeholder
		// hint, focuses the field and opens the keyboard.
		layout_member_info_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				lockUnlock(isON, text_member_info_name);

			}
		});

		text_member_info_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lockUnlock(isON, text_member_info_name);

			}
		});

		layout_member_info_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Only the constructor is called, and the instance is not kept. The address
				// TextView is passed in, and any change to its text fires the TextWatcher below,
				// which saves the address.
				SelectAreaPopupWindows menuWindowarea = new SelectAreaPopupWindows(
						mContext, ll_member_info_tx, MemberInfoActivity.this,
						mProvinceDatas, mCitisDatasMap, mDistrictDatasMap,
						text_member_info_address);
			}

		});

		text_member_info_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectAreaPopupWindows menuWindowarea = new SelectAreaPopupWindows(
						mContext, ll_member_info_tx, MemberInfoActivity.this,
						mProvinceDatas, mCitisDatasMap, mDistrictDatasMap,
						text_member_info_address);
			}
		});

		layout_member_info_qm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lockUnlock(isON, text_member_info_qm);

			}
		});

		text_member_info_qm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lockUnlock(isON, text_member_info_qm);
			}
		});

		layout_member_info_gameinfo_qf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectGameAreaPopupWindows menuWindowarea = new SelectGameAreaPopupWindows(
						mContext, ll_member_info_tx, MemberInfoActivity.this,
						mGameNetworkDatas, mGameAreaDatasMap,
						text_member_info_gameinfo_qf);
			}
		});
		text_member_info_gameinfo_qf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectGameAreaPopupWindows menuWindowarea = new SelectGameAreaPopupWindows(
						mContext, ll_member_info_tx, MemberInfoActivity.this,
						mGameNetworkDatas, mGameAreaDatasMap,
						text_member_info_gameinfo_qf);
			}
		});
		text_member_info_gameinfo_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lockUnlock(isON, text_member_info_gameinfo_id);
			}
		});
		layout_member_info_gameinfo_id
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lockUnlock(isON, text_member_info_gameinfo_id);
					}
				});
		// 输入框失去焦点时保存修改
		text_member_info_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Records this field on every focus change, gained or lost, so the
				// keyboard-closing calls target it. The branch below checks hasFocus() on the view
				// rather than the listener argument.
				editText = text_member_info_name;
				if (!text_member_info_name.hasFocus()) {

					// On focus loss, an empty field gets the "未填写" (not filled) placeholder hint.
					// Whitespace is trimmed before the compare, so "  abc " is checked as "abc".
					// Nothing is sent when the trimmed text equals the stored name.
					if ("".equals(text_member_info_name.getText().toString())) {
						text_member_info_name.setHint("未填写");
					}
					temp_member_info_name = text_member_info_name.getText()
							.toString().trim();
					if (!temp_member_info_name
							.equals(yxqAapplication.userInfo.getMemberName())) {
						// The name must pass ToolUtils.isUserName locally; the toast says 4 to 12
						// characters of Chinese, English or digits. Only then is the existence
						// check sent, so userInfo is not touched when the format fails.
						if (!ToolUtils.isUserName(temp_member_info_name)) {
							ToastUtil.show(mContext,
									"昵称只支持4~12个字符,支持中英文,数字");
						} else {
							NetTask.INetComplete callback = new NetTask.INetComplete() {
								@Override
								public void complete(String stringMsg) {
									if (stringMsg != null) {
										JSONObject jsonString;
										try {
											jsonString = new JSONObject(
													stringMsg);

											String status = jsonString
													.getString("retCode");
											// retCode "100" is treated as success. When "exist" is
											// true the field is refocused so the user can pick
											// another name. When it is false the name is
											// committed. If "exist" is absent, nothing happens.
											// Any other retCode shows the server's retMessage.
											if ("100".equals(status)) {
												// 存在返回值“exist”为true，不存在为false
												JSONObject result = jsonString
														.getJSONObject("result");
												if (!result.isNull("exist")) {
													if (result
															.getBoolean("exist")) {
														ToastUtil
																.show(mContext,
																		"昵称已存在");
														text_member_info_name
																.setFocusable(true);
														text_member_info_name
																.setFocusableInTouchMode(true);
														text_member_info_name
																.requestFocus();
													} else {

														// 提交服务器
														isMemberInfoChange = true;
														// userInfo is updated before updateUserInfo because
														// that method reads every profile value, including
														// the name, from userInfo.
														yxqAapplication.userInfo
																.setMemberName(temp_member_info_name);
														updateUserInfo();
													}
												}
											} else {
												ToastUtil.show(mContext,
														jsonString
																.getString("retMessage"));
											}
										} catch (JSONException e) {
											L.e( e.getLocalizedMessage());
										}
									}

								}
							};
							// Sends only the candidate name. The last NetTask argument is 0 here
							// and 1 in the two update requests.
							List<NameValuePair> paramsSend = new ArrayList<NameValuePair>();
							paramsSend
									.add(new BasicNameValuePair(
											"memberName",
											temp_member_info_name));
							NetTask mNetTask = new NetTask(mContext, paramsSend,
									callback, 0);
							mNetTask.execute("http://gateway.example:8075/gateway-web/member_name_exist.htm");
						}
					}
				}
			}
		});

		// The address is set through a picker, so this saves on text change rather than focus
		// loss. When the view is unfocused and the trimmed text differs from userInfo, it stores
		// the text and posts the full profile. When focused, it only clears the placeholder hint.
		text_member_info_address.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (!text_member_info_address.hasFocus()) {

					if ("".equals(text_member_info_address.getText().toString())) {
						text_member_info_address.setHint("未填写");
					}
					String address = text_member_info_address.getText()
							.toString().trim();

					if (!yxqAapplication.userInfo.getAddress().equals(address)) {

						yxqAapplication.userInfo.setAddress(address);
						updateUserInfo();

					}

				} else {
					if ("未填写".equals(text_member_info_address.getText()
							.toString())
							|| text_member_info_address.getHint() == null
							|| "未填写".equals(text_member_info_address.getHint()
									.toString())) {
						text_member_info_address.setHint("");
					}
				}
			}
		});

		// The signature follows the nickname's focus-loss pattern, with no format or server check.
		// Any trimmed difference from userInfo is stored and posted through updateUserInfo.
		text_member_info_qm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				editText = text_member_info_qm;
				if (!text_member_info_qm.hasFocus()) {

					if ("".equals(text_member_info_qm.getText().toString())) {
						text_member_info_qm.setHint("未填写");
					}

					if (!text_member_info_qm.getText().toString().trim()
							.equals(yxqAapplication.userInfo.getSign())) {

						yxqAapplication.userInfo.setSign(text_member_info_qm
								.getText().toString().trim());
						updateUserInfo();

					}

				} else {
					if ("未填写"
							.equals(text_member_info_qm.getText().toString())
							|| text_member_info_qm.getHint() == null
							|| "未填写".equals(text_member_info_qm.getHint()
									.toString())) {
						text_member_info_qm.setHint("");
					}
				}
			}
		});

		// The game area is picker-driven like the address and saves on text change. It calls
		// updateUserGameInfo, which sends only area and game id instead of the whole profile.
		text_member_info_gameinfo_qf.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (!text_member_info_gameinfo_qf.hasFocus()) {

					if ("".equals(text_member_info_gameinfo_qf.getText()
							.toString())) {
						text_member_info_gameinfo_qf.setHint("未填写");
					}
					if (!text_member_info_gameinfo_qf.getText().toString()
							.trim()
							.equals(yxqAapplication.userInfo.getAreaId())) {

						yxqAapplication.userInfo
								.setAreaId(text_member_info_gameinfo_qf
										.getText().toString().trim());
						updateUserGameInfo();

					}

				} else {
					if ("未填写".equals(text_member_info_gameinfo_qf.getText()
							.toString())
							|| text_member_info_gameinfo_qf.getHint() == null
							|| "未填写".equals(text_member_info_gameinfo_qf
									.getHint().toString())) {
						text_member_info_gameinfo_qf.setHint("");
					}
				}
			}
		});

		// The game id saves on focus loss through updateUserGameInfo. The same hint handling
		// applies: the placeholder is set when empty and cleared on focus.
		text_member_info_gameinfo_id
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						editText = text_member_info_gameinfo_id;
						if (!text_member_info_gameinfo_id.hasFocus()) {

							if ("".equals(text_member_info_gameinfo_id.getText()
									.toString())) {
								text_member_info_gameinfo_id.setHint("未填写");
							}

							if (!text_member_info_gameinfo_id.getText()
									.toString()
									.trim()
									.equals(yxqAapplication.userInfo
											.getGameId())) {

								yxqAapplication.userInfo
										.setGameId(text_member_info_gameinfo_id
												.getText().toString().trim());
								updateUserGameInfo();

							}

						} else {
							if ("未填写"
									.equals(text_member_info_gameinfo_id.getText()
											.toString())
									|| text_member_info_gameinfo_id.getHint() == null
									|| "未填写"
											.equals(text_member_info_gameinfo_id
													.getHint().toString())) {
								text_member_info_gameinfo_id.setHint("");
							}
						}
					}
				});

		// Tapping the avatar image opens the same chooser as its row, with the same request codes
		// 7 and 8.
		imgbtn_member_info_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
						.setTitle("修改头像").setItems(
								new String[] { "拍照上传", "上传手机中的照片" },
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent;
										switch (which) {
										case 0:
											// 拍照上传
											intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											// 必须确保外存可用
											File path1 = new File(imgPath);
											if (!path1.exists()) {
												path1.mkdirs();
											}
											// 保存拍照文件的根路径
											Constants.mUploadPhotoPath = imgPath
													+ UUID.randomUUID()
															.toString();
											File file = new File(
													Constants.mUploadPhotoPath);
											if (!file.exists()) {
												try {
													file.createNewFile();
												} catch (IOException e) {
												}
											}
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(file));
											mActivity
													.startActivityForResult(
															intent,
															7);
											break;
										case 1:
											// 手机相册
											intent = new Intent(
													Intent.ACTION_PICK, null);
											intent.setDataAndType(
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
													"image/*");
											mActivity
													.startActivityForResult(
															intent,
															8);
											break;
										default:
											break;
										}
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						builder.create().show();
			}
		});
	}

	/**
	 * The placeholder hint is cleared when the text or the hint is "未填写", or when no hint is set.
	 * A true value focuses the field, and a false one makes it unfocusable. Either way the
	 * keyboard is opened and the field is remembered in the editText field for later closing.
	 */
	public void lockUnlock(boolean value, EditText editText) {
		if ("未填写".equals(editText.getText().toString())
				|| editText.getHint() == null
				|| "未填写".equals(editText.getHint().toString())) {
			editText.setHint("");
		}

		if (value) {
			editText.requestFocus();

		} else {

			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
		}
		KeyBoardUtils.openKeybord(editText, mContext);// 开启软键盘

		this.editText = editText;
	}

	/**
	 * Converts the bitmap to bytes and uploads it under a random UUID key, using secretKey from
	 * getSecretKey as the token. Only on success does the key become headerUrl, after which
	 * updateUserInfo sends it with the rest of the profile. The response info is logged in every
	 * case.
	 */
	private void uploadData(Bitmap bitmap) {
		byte[] data = PhotoUtil.Bitmap2Bytes(bitmap);
		String key = UUID.randomUUID().toString();
		String token = secretKey;
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(data, key, token,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
							org.json.JSONObject response) {
						if (info.isOK()) {
							headerUrl = key;
							updateUserInfo();
						}
						L.e("qiniu", info.toString());
					}
				}, null);
	}

	/**
	 * 头像修改成功后更新显示及用户信息
	 *
	 * @param bitmap
	 */
	public void setAvatar(Bitmap bitmap) {
		// Updates both the view and the cached userInfo bitmap, which init reads when the screen
		// is built.
		imgbtn_member_info_tx.setImageBitmap(bitmap);
		yxqAapplication.userInfo.setBitmap(bitmap);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Routes results by the request codes this screen used. Code 7 is camera capture, code 8
		// is gallery pick, and both lead to cropping. Code 9 is the crop result, which leads to
		// saving.
		switch (requestCode) {
		case 7:
			if (resultCode == RESULT_OK) {
				// 判断SD卡是否可用
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				// The returned intent is not read for a camera result. The image was written to
				// the file named in Constants.mUploadPhotoPath when the capture was launched.
				File file = new File(Constants.mUploadPhotoPath);
				startPhotoZoom(Uri.fromFile(file));
			} else {
				// 没有选择照片
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
			}
			break;
		case 8: // 从相册里面选择照片
			// The null-data check comes before the resultCode check, so a cancelled pick with no
			// intent shows "取消上传" (upload cancelled) instead of the failure toast.
			if (data == null) {
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
				return;
			}
			if (resultCode == RESULT_OK) {
				// 判断SD卡是否可用
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				Uri uri = data.getData();
				startPhotoZoom(uri);
			} else {
				Toast.makeText(this, "照片获取失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case 9:// 裁剪后的照片
			// The crop screen returns its bitmap inside the intent's extras, so a missing intent
			// means no image to save.
			if (data == null) {
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
				return;
			}
			saveCropPhoto(data);
			break;
		default:
			break;
		}
	}

	// 裁剪照片
	private void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1 crop scaled to 200 by 200 pixels. "return-data"
		// set to true makes the bitmap come back in the result extras under "data", which
		// saveCropPhoto reads. The result arrives with request code 9.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 不足会被拉伸
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		// 返回裁剪后的Bitmap数据
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 9);
	}

	private void saveCropPhoto(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			// Reads the cropped bitmap from the "data" extra and rounds its corners with radius
			// 15. It is uploaded and shown only when the rounded bitmap is non-null.
			Bitmap bitmap = bundle.getParcelable("data");
			// 设置圆角
			bitmap = PhotoUtil.toRoundCorner(bitmap, 15);
			if (bitmap != null) {
				// 上传头像
				uploadData(bitmap);
				// 设置头像
				setAvatar(bitmap);
			}
		} else {
			Toast.makeText(this, "获取裁剪照片错误", Toast.LENGTH_SHORT).show();
		}
	}

	private void getSecretKey() {
		// Fetches the upload token with no parameters. A missing "secretKey" shows an error toast.
		// A null response or a JSON error leaves secretKey as it was, so an upload would use the
		// earlier value.
		NetTask.INetComplete callback = new NetTask.INetComplete() {
			@Override
			public void complete(String stringMsg) {
				if (stringMsg != null) {
					JSONObject jsonString;
					try {
						jsonString = new JSONObject(stringMsg);
						if (!jsonString.isNull("secretKey")) {
							secretKey = jsonString.getString("secretKey");
						} else {
							Toast.makeText(mContext, "获取secretKey错误", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						L.e( e.getLocalizedMessage());
					}
				}
			}
		};
		List<NameValuePair> paramsSend = new ArrayList<NameValuePair>();
		NetTask mNetTask = new NetTask(mContext, paramsSend, callback, 0);
		mNetTask.execute("http://gateway.example:8075/gateway-web/secretKey.htm");
	}

	/**
	 * 更新userInfo
	 */
	private void updateUserInfo() {
		// The member id, signKey and sign are read again from SPUtils on every call. A stored id
		// of 0, the default when absent, sends the user to LoginActivity and finishes this screen
		// without sending anything.
		memberId = (Integer) SPUtils.get(getApplicationContext(), "memberId",
				0);
		if (memberId == 0) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		signKey = (String) SPUtils.get(getApplicationContext(), "signKey", "");
		sign = (String) SPUtils.get(getApplicationContext(), "sign", "");
		NetTask.INetComplete callback = new NetTask.INetComplete() {
			@Override
			public void complete(String stringMsg) {
				if (stringMsg != null) {
					JSONObject jsonString;
					try {
						jsonString = new JSONObject(stringMsg);

						String status = jsonString.getString("retCode");
						// A retCode of "100" shows "保存成功" (saved). Otherwise the server's
						// retMessage is shown. A parse failure is only printed.
						if ("100".equals(status)) {
							ToastUtil.show(mContext, "保存成功");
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
		// Posts the whole profile from userInfo, not just the changed field. The name, address,
		// gender, signature, area and game id come from userInfo, while headerUrl comes from this
		// activity's field, followed by the stored signKey and sign.
		List<NameValuePair> paramsSend = new ArrayList<NameValuePair>();
		paramsSend.add(new BasicNameValuePair(
				"memberId", memberId + ""));

		paramsSend.add(new BasicNameValuePair(
				"memberName",
				yxqAapplication.userInfo.getMemberName()));
		paramsSend.add(new BasicNameValuePair(
				"address",
				yxqAapplication.userInfo.getAddress()));
		paramsSend.add(new BasicNameValuePair(
				"gender",
				yxqAapplication.userInfo.getGender()));
		paramsSend.add(new BasicNameValuePair(
				"memberSign",
				yxqAapplication.userInfo.getSign()));
		paramsSend.add(new BasicNameValuePair(
				"areaId",
				yxqAapplication.userInfo.getAreaId()));
		paramsSend.add(new BasicNameValuePair(
				"gameId",
				yxqAapplication.userInfo.getGameId()));
		paramsSend.add(new BasicNameValuePair(
				"headerUrl", headerUrl));
		paramsSend.add(new BasicNameValuePair(
				"signKey", signKey));
		paramsSend.add(new BasicNameValuePair("sign",
				sign));
		NetTask mNetTask = new NetTask(mContext, paramsSend, callback, 1);
		mNetTask.execute("http://gateway.example:8075/gateway-web/modify_personal_info.htm");
	}

	/**
	 * 更新游戏区服和游戏ID
	 */
	private void updateUserGameInfo() {
		// Uses the same login guard and credential reads as updateUserInfo. The server response is
		// also handled the same way.
		memberId = (Integer) SPUtils.get(getApplicationContext(), "memberId",
				0);
		if (memberId == 0) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		signKey = (String) SPUtils.get(getApplicationContext(), "signKey", "");
		sign = (String) SPUtils.get(getApplicationContext(), "sign", "");
		if (headerUrl == null)
			headerUrl = yxqAapplication.userInfo.getHeaderUrl();
		NetTask.INetComplete callback = new NetTask.INetComplete() {
			@Override
			public void complete(String stringMsg) {
				if (stringMsg != null) {
					JSONObject jsonString;
					try {
						jsonString = new JSONObject(stringMsg);

						String status = jsonString.getString("retCode");
						if ("100".equals(status)) {
							ToastUtil.show(mContext, "保存成功");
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
		// Sends only the member id, game area, game id and the stored signKey and sign.
		List<NameValuePair> paramsSend = new ArrayList<NameValuePair>();
		paramsSend.add(new BasicNameValuePair(
				"memberId", memberId + ""));
		paramsSend.add(new BasicNameValuePair(
				"areaId",
				yxqAapplication.userInfo.getAreaId()));
		paramsSend.add(new BasicNameValuePair(
				"gameId",
				yxqAapplication.userInfo.getGameId()));
		paramsSend.add(new BasicNameValuePair(
				"signKey", signKey));
		paramsSend.add(new BasicNameValuePair("sign",
				sign));
		NetTask mNetTask = new NetTask(mContext, paramsSend, callback, 1);
		mNetTask.execute("http://gateway.example:8075/gateway-web/bind_game_account.htm");

	}

}
