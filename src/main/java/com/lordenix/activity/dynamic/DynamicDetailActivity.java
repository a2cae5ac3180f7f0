/*
 * Shows one posted item, chosen by the dynamicId intent extra, together with its media and a paged
 * list of reviews, and lets the user post a review or reply to one. Setup binds the views, wires
 * the listeners and posts the first detail request. ContentTask fetches JSON off the UI thread and
 * hands it to StaggeredAdapter, whose first getView builds the header once (image slideshow, video
 * player or GIF, depending on dynamicType); the following calls turn review objects into rows
 * through initReview. Review submission and queryReviewList go through NetTask and rebuild the
 * review rows directly. Video playback starts from a SurfaceView callback that launches PlayMovie
 * threads, and those prepare the one shared MediaPlayer and pass control to Ok to start and seek,
 * with postSize, isFillScreen and isOk carrying state between these callbacks.
 */
package com.lordenix.activity.dynamic;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView2;
import com.lordenix.Helper;
import com.lordenix.activity.BaseCommonActivity;
import com.lordenix.activity.index.UserZoneActivity;
import com.lordenix.android.R;
import com.lordenix.face.FaceConversionUtil;
import com.lordenix.face.FaceRelativeLayout;
import com.lordenix.imagecache.AsyncImageLoader;
import com.lordenix.network.NetTask;
import com.lordenix.util.KeyBoardUtils;
import com.lordenix.util.SPUtils;
import com.lordenix.util.StringUtils;
import com.lordenix.util.TimeUtils;
import com.lordenix.util.ToastUtil;
import com.lordenix.util.ToolUtils;
import com.lordenix.widget.Count;
import com.lordenix.widget.CustomLinearLayoutB;
import com.lordenix.widget.CustomVideoView;
import com.lordenix.widget.LinkMovementMethodExt;
import com.lordenix.widget.MessageSpan;
import com.lordenix.widget.NoLineClickSpan;
import com.lordenix.widget.SlideShowView;
import com.lordenix.widget.UserHeader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@SuppressWarnings({ "deprecation", "unused" })
public class DynamicDetailActivity extends BaseCommonActivity {
	private Intent intent;
	protected TextView top_head;
	private BroadcastReceiver dataReceiver;
	private LayoutInflater inflater;
	private ImageButton return_back_btn;
	private ImageButton btn_nodata_top;
	private ImageButton coverUrl_fd_play;
	protected FaceRelativeLayout faceRelativeLayout;
	private TextView text_review_animation;
	private EditText et_review;
	private SlideShowView coverUrl;
	private ImageButton coverUrl_play;
	private ImageButton ibnt_share_info;
	private ImageButton video_bottom_bf;
	private ImageButton video_bottom_zt;
	private FrameLayout rl_mideo_block;
	private LinearLayout ll_detail_header_root;
	private Button bt_review_submit;
	private Animation animation;
	private ImageView voide_coverUrl_play;
	private RelativeLayout video_bottom_bg;
	// Set true when playback is treated as running, and cleared when playback completes or the
	// surface is destroyed while playing.
	private boolean flag = true;
	private UserHeader userHeader = null;
	private Count count = null;
	private Integer lou = 0;
	private RelativeLayout relative;
	private SurfaceView pView;
	private MediaPlayer mediaPlayer;
	// Becomes true once the player reports prepared; until then, pressing play first shows the
	// progress view sssview.
	private boolean isOk;
	private String url;
	private View sssview;
	// Cleared whenever the player finishes preparing; the surface click listener reads it to
	// decide whether to show the controls.
	private boolean display;
	private RelativeLayout layout_user_myzone;
	// Defaults to true and is overwritten from the launching extras when they carry isOpenKeybord.
	private boolean isOpenKeybord = true;
	// Placeholder or reply prefix for the review box: submitting text equal to it is refused, it
	// is stripped from the box on tap, and replying swaps in a prefix naming the member being
	// answered.
	private String reviewContent = "添加评论";
	private Integer dynamicId;
	// Reply target sent with add_review; while it is null an empty string is sent, and it is reset
	// to null after each submission.
	private Integer parentReviewId;
	private Integer targetMemberId;
	private String isCollected;
	private TextView text_caption;
	private Integer anttentionStatus;
	// Set when the video was handed to an external player; the next play press then re-prepares
	// from postSize, and surfaceCreated does not auto-start while it is true.
	private boolean isFillScreen;
	private Integer dynamicOwnMemberId;
	// Playback position in milliseconds, saved on pause, on full-screen handoff and on surface
	// destruction, so the next prepare can seek back to it.
	private int postSize;
	// Chooses the header media: 1 builds the image slideshow, 2 the video player, 4 a GIF view,
	// and any other value hides the media block.
	private Integer dynamicType;
	private Integer isLiu;
	private PullToRefreshScrollView2 mPullRefreshScrollView;
	private CustomLinearLayoutB mAdapterView;
	private TextView text_empty_content;
	private LinearLayout layout_empty_content;
	private StaggeredAdapter mAdapter = null;
	// Only this task's status is checked by AddItemToContainer and AddItemToContainerReview before
	// they build a request.
	private ContentTask task = new ContentTask(this, 2);
	// False until the adapter's first getView builds the header; pull-down resets it so the header
	// is rebuilt from the fresh response.
	private Boolean isHeaderShow = false;
	// Gates the caption and media setup inside the header build; pull-down sets it false, so a
	// refresh rebuilds the header without rebuilding the media.
	private Boolean isImgShow = true;
	// The share fields are handed to PopupWindows; the header build replaces them with the
	// caption, the first media URL and the video cover.
	private String share_title = "66";
	private String share_Content = "来自66";
	private String share_urlImage = "";
	private String mShare_thumb = "";
	private CustomVideoView vv;

	// Order matters: findViewById inflates the layout and reads dynamicId before setListener2
	// attaches handlers to those views.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		// Keeps the display awake for as long as this window is shown, including during video
		// playback.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		findViewById();
		setListener2();
		// Keeps isCollected in step with share broadcasts, so the next share popup gets the
		// current value; an empty or missing value leaves the old one.
		dataReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					if (!StringUtils.isEmpty(bundle.getString("isCollected"))) {
						isCollected = bundle.getString("isCollected");
					}
				}
			}
		};
		// Registered here and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.66yxq.share");
		registerReceiver(dataReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the large play button on each resume; only init2 makes it visible again.
		coverUrl_play.setVisibility(View.GONE);
	};

	// Inflates the layout and binds every view this class uses; requires the launching intent to
	// carry extras, and a missing dynamicId reads as 0.
	private void findViewById() {

		setContentView(R.layout.video);
		intent = getIntent();
		dynamicId = intent.getExtras().getInt("dynamicId");
		top_head = (TextView) findViewById(R.id.dl_head);
		top_head.setText("详情");

		layout_empty_content = (LinearLayout) findViewById(R.id.layout_empty_content);
		layout_empty_content.setVisibility(View.GONE);
		text_empty_content = (TextView) findViewById(R.id.text_empty_content);
		text_empty_content.setText("该帖内容已被删除");
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		intent = getIntent();
		return_back_btn = (ImageButton) findViewById(R.id.btn_login_qq);
		btn_nodata_top = (ImageButton) findViewById(R.id.btn_nodata_top);
		ibnt_share_info = (ImageButton) findViewById(R.id.ibnt_share_info);
		coverUrl = (SlideShowView) findViewById(R.id.slideshowView);
		text_caption = (TextView) findViewById(R.id.text_caption);
		text_review_animation = (TextView) findViewById(R.id.text_review_animation);
		layout_user_myzone = (RelativeLayout) findViewById(R.id.layout_user_myzone);
		et_review = (EditText) findViewById(R.id.et_message);
		bt_review_submit = (Button) findViewById(R.id.tv_send);
		rl_mideo_block = (FrameLayout) findViewById(R.id.rl_mideo_block);
		ll_detail_header_root = (LinearLayout) findViewById(R.id.ll_detail_header_root);
		animation = AnimationUtils.loadAnimation(this, R.anim.applaud_animation);
		faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		coverUrl_play = (ImageButton) findViewById(R.id.coverUrl_play);
		coverUrl_fd_play = (ImageButton) findViewById(R.id.coverUrl_fd_play);
		video_bottom_bf = (ImageButton) findViewById(R.id.video_bottom_bf);
		video_bottom_zt = (ImageButton) findViewById(R.id.video_bottom_zt);
		voide_coverUrl_play = (ImageView) findViewById(R.id.voide_coverUrl_play);
		video_bottom_bg = (RelativeLayout) findViewById(R.id.video_bottom_bg);
		relative = (RelativeLayout) findViewById(R.id.rl_vssf);
		mAdapterView = (CustomLinearLayoutB) this.findViewById(R.id.custom_listview);
		mAdapter = new StaggeredAdapter(this);

		mPullRefreshScrollView = (PullToRefreshScrollView2) findViewById(R.id.pull_refresh_scrollview);

		// Pull-down resets page and header flags and reloads the whole detail with type 1; pull-up
		// asks for the next review page with type 2.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				isHeaderShow = false;
				isImgShow = false;
				pageNo = 1;
				AddItemToContainer(1, 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// With no page count known yet, the list is treated as one page with nothing
				// loaded: pageNo goes 0 to 1 and page 1 is requested.
				if (pageCount == null) {
					pageCount = 1;
					pageNo = 0;
				}
				if (pageNo < pageCount) {
					pageNo++;
					AddItemToContainerReview(pageNo, 2);
				} else {
					// Past the last page there is nothing to fetch, so only the refresh indicator
					// is stopped.
					mPullRefreshScrollView.onRefreshComplete();
				}
			}
		});
		ScrollView scrollView = mPullRefreshScrollView.getRefreshableView();
		// Posting defers the first load until the main looper finishes the current setup, so it
		// runs after onCreate returns.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				AddItemToContainer(pageNo, 2);
			}
		});
	}

	// Attaches listeners; the back button, the no-data top button and the title all close the
	// keyboard and finish.
	private void setListener2() {
		// 返回
		return_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				KeyBoardUtils.closeKeybord(et_review, mContext);
				finish();
			}
		});
		btn_nodata_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				KeyBoardUtils.closeKeybord(et_review, mContext);
				finish();
			}
		});
		top_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				KeyBoardUtils.closeKeybord(et_review, mContext);
				finish();
			}
		});
		ibnt_share_info.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(View arg0) {
				PopupWindows popups = new PopupWindows(mContext, layout_user_myzone, DynamicDetailActivity.this,
						dynamicId, getLoginMemberId(), share_title, share_Content, share_urlImage, mShare_thumb,
						isCollected);
			}
		});

		// Requires a logged-in user and 1 to 140 characters, and refuses text equal to the
		// placeholder; the button stays unclickable until the response arrives, so a second tap
		// cannot send the same review twice.
		bt_review_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isLogin()) {
					if (et_review.getText().toString().length() < 1) {
						ToastUtil.show(mContext, "评论内容不能少于1个字");
					} else if (et_review.getText().toString().length() > 140) {
						ToastUtil.show(mContext, "评论字数限制140字");
					} else if (reviewContent.equals(et_review.getText().toString())) {
						ToastUtil.show(mContext, "评论内容不能为空");
					} else {
						bt_review_submit.setClickable(false);
						StringBuffer urlCheck = new StringBuffer(
								"http://api.sample.example:8075/gateway-web/add_review.htm");
						List<NameValuePair> paramsCheck = new ArrayList<NameValuePair>();
						paramsCheck.add(new BasicNameValuePair("memberId", getLoginMemberId() + ""));
						paramsCheck.add(new BasicNameValuePair("dynamicId", dynamicId + ""));
						paramsCheck.add(new BasicNameValuePair("content", et_review.getText().toString()));
						// Null reply ids go out as empty strings, which is how a top-level review
						// is sent.
						paramsCheck.add(new BasicNameValuePair("parentReviewId", parentReviewId == null ? ""
								: parentReviewId + ""));
						paramsCheck.add(new BasicNameValuePair("targetMemberId", targetMemberId == null ? ""
								: targetMemberId + ""));
						paramsCheck.add(new BasicNameValuePair("signKey", getSignKey()));
						paramsCheck.add(new BasicNameValuePair("sign", getSign()));
						// Every branch re-enables the button; only retCode "100" plays the
						// confirmation animation, bumps the review count and reloads page 1 of the
						// reviews.
						NetTask task = new NetTask(mContext, paramsCheck, new NetTask.INetComplete() {
							@Override
							public void complete(String stringMsg) {
								if (stringMsg != null) {
									try {
										JSONObject jsonString = new JSONObject(stringMsg);
										if ("100".equals(jsonString.getString("retCode"))) {
											text_review_animation.setVisibility(View.VISIBLE);
											text_review_animation.startAnimation(animation);
											// The confirmation text is hidden again after 1000 ms.
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													text_review_animation.setVisibility(View.GONE);
												}
											}, 1000);
											isLiu = 1;
											// count is only assigned when the adapter builds the
											// header, so this relies on the detail having loaded
											// first.
											count.addReviewCount(1);
											reflushReviewList();
											bt_review_submit.setClickable(true);
										} else {
											ToastUtil.show(mContext, jsonString.getString("retMessage"));
											bt_review_submit.setClickable(true);
										}
									} catch (JSONException e) {
										ToastUtil.show(mContext, "评论失败，请重试");
										bt_review_submit.setClickable(true);
									}
								} else {
									bt_review_submit.setClickable(true);
								}

							}
						}, 1);
						task.execute(urlCheck.toString());
						// Reply target and input are reset as soon as the request is dispatched,
						// without waiting for the response.
						parentReviewId = null;
						targetMemberId = null;
						reviewContent = "";
						et_review.setText(reviewContent);
						et_review.setFocusableInTouchMode(false);
						et_review.setCursorVisible(false);
						faceRelativeLayout.hideFaceView();
						KeyBoardUtils.closeKeybord(et_review, mContext);
					}
				}
			}
		});

		// Tapping the box enables editing and removes the first occurrence of the placeholder;
		// Pattern.quote makes a member name containing regex characters match literally.
		et_review.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				et_review.setFocusableInTouchMode(true);
				et_review.setCursorVisible(true);
				et_review.setFocusable(true);
				et_review.requestFocus();
				et_review.requestFocusFromTouch();
				et_review.setText((et_review.getText().toString()).replaceFirst(Pattern.quote(reviewContent), ""));
				faceRelativeLayout.hideFaceView();
				KeyBoardUtils.openKeybord(et_review, mContext);
			}
		});

		et_review.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		// Gaining focus clears an untouched placeholder, and losing focus with an empty box puts
		// the placeholder back.
		et_review.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					KeyBoardUtils.openKeybord(et_review, mContext);
					if (reviewContent.equals(et_review.getText().toString())) {
						et_review.setText("");
					}
				} else {
					if (StringUtils.isEmpty(et_review.getText().toString())) {
						et_review.setText(reviewContent);
					}
					KeyBoardUtils.closeKeybord(et_review, mContext);
				}
			}
		});
	}

	// Restarts the review list from page 1, for example after a new review is posted.
	protected void reflushReviewList() {
		pageNo = 1;
		queryReviewList();
	}

	// Runs only while the page count is unknown or pageNo is within it; pageNo 0 leaves the page
	// parameter out of the URL.
	protected void queryReviewList() {
		if (pageCount == null || pageNo <= pageCount) {
			loadingDialog.show();
			StringBuffer urlCheck = new StringBuffer(
					"http://api.sample.example:8075/gateway-web/query_review_by_dynamic_id.htm");
			List<NameValuePair> paramsCheck = new ArrayList<NameValuePair>();
			urlCheck.append("?dynamicId=").append(dynamicId).append(pageNo != 0 ? "&pageNo=" + pageNo : "");
			NetTask task = new NetTask(mContext, paramsCheck, new NetTask.INetComplete() {
				@Override
				public void complete(String stringMsg) {
					// The loading dialog is dismissed on every path: null response, parsed
					// response or JSON error.
					if (stringMsg == null) {
						loadingDialog.dismiss();
						return;
					}
					try {
						JSONObject jsonString = new JSONObject(stringMsg);
						if ("100".equals(jsonString.getString("retCode"))) {
							JSONArray reviewList = jsonString.getJSONArray("result");
							// A non-empty list replaces all current rows; an empty or failed
							// response keeps the rows already shown.
							if (reviewList != null && reviewList.length() > 0) {
								mAdapterView.removeAllViews();
								for (int i = 0; i < reviewList.length(); i++) {
									mAdapterView.addView(initReview(reviewList.getJSONObject(i)));
								}
							}
						}
						loadingDialog.dismiss();
					} catch (JSONException e) {
						loadingDialog.dismiss();
						e.printStackTrace();
					}
				}
			}, 0);
			task.execute(urlCheck.toString());
		}
	}

	// Sets up the video header: cover thumbnail, tap handling on the video area, and the play,
	// pause and full-screen buttons.
	protected void videoShow(final String videoPath, String imgPath) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		// Example: "a.jpg" becomes "a.jpg?thumbnail/!50p", while a path ending in "/" gets the
		// suffix appended directly.
		if (!imgPath.endsWith("/")) {
			imgPath += "?";
		}
		loader.downloadImage(imgPath + "thumbnail/!50p", false, new AsyncImageLoader.ImageCallback() {
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				voide_coverUrl_play.setImageBitmap(bitmap);
			}
		});

		// Each touch-down toggles the control bar; a second tap within 300 ms of the first counts
		// as a double tap and calls addZhanClick. Returning true consumes the whole gesture.
		relative.setOnTouchListener(new View.OnTouchListener() {
			private long firstClick;
			private long lastClick;
			private int cnt;

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Example: taps at 0 ms and 200 ms make cnt 2 and trigger; a tap at 400 ms is
					// more than 300 ms after the first, so cnt restarts at 1 with a new
					// firstClick.
					if (firstClick != 0 && System.currentTimeMillis() - firstClick > 300) { // 判断是否是初次点击以及点击这次与上次间隔超过300毫秒则重新开始计时
						cnt = 0;
					}
					cnt++;
					if (cnt == 1) {
						firstClick = System.currentTimeMillis();
					} else if (cnt == 2) {
						lastClick = System.currentTimeMillis();
						// 两次点击小于500ms 也就是连续点击
						if (lastClick - firstClick < 500) {
							count.addZhanClick();
						}
					}
					if (video_bottom_bg.getVisibility() == View.VISIBLE) {
						video_bottom_bg.setVisibility(View.GONE);
					} else {
						video_bottom_bg.setVisibility(View.VISIBLE);
					}
					break;
				}
				return true;
			}
		});

		// Pausing records the position so a later re-prepare can seek back to it.
		video_bottom_zt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mediaPlayer.pause();
				postSize = mediaPlayer.getCurrentPosition();
				coverUrl_play.setVisibility(View.VISIBLE);
				video_bottom_bf.setVisibility(View.VISIBLE);
				video_bottom_zt.setVisibility(View.GONE);
			}
		});

		// If the video went to an external player, playback is re-prepared from postSize on a new
		// thread; otherwise the prepared player is resized and resumed in place.
		video_bottom_bf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isOk) {
					sssview.setVisibility(View.VISIBLE);
				}
				setvisibleGone();
				if (isFillScreen) {
					isFillScreen = false;
					sssview.setVisibility(View.VISIBLE);
					new PlayMovie(postSize).start();
				} else {
					if (!flag) {
						flag = true;
					}
					resizeVedio();
					mediaPlayer.start();
				}
				coverUrl_play.setVisibility(View.GONE);
				video_bottom_bf.setVisibility(View.GONE);
				video_bottom_zt.setVisibility(View.VISIBLE);
			}
		});

		// Same play logic as the bottom-bar button, for the large overlay play button.
		coverUrl_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isOk) {
					sssview.setVisibility(View.VISIBLE);
				}
				setvisibleGone();
				if (isFillScreen) {
					sssview.setVisibility(View.VISIBLE);
					isFillScreen = false;
					new PlayMovie(postSize).start();
				} else {
					if (!flag) {
						flag = true;
					}
					resizeVedio();
					mediaPlayer.start();
				}
				coverUrl_play.setVisibility(View.GONE);
				video_bottom_bf.setVisibility(View.GONE);
				video_bottom_zt.setVisibility(View.VISIBLE);
			}
		});

		coverUrl_fd_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mediaPlayer.pause();
				postSize = mediaPlayer.getCurrentPosition();

				voide_coverUrl_play.setVisibility(View.VISIBLE);
				pView.setVisibility(View.GONE);
				video_bottom_bg.setVisibility(View.GONE);
				coverUrl_play.setVisibility(View.VISIBLE);
				video_bottom_bf.setVisibility(View.VISIBLE);
				video_bottom_zt.setVisibility(View.GONE);
				coverUrl_play.setVisibility(View.VISIBLE);
				// Marks the handoff so surfaceCreated won't auto-play and the next play press
				// re-prepares from postSize.
				isFillScreen = true;
				try {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setDataAndType(Uri.parse(videoPath), "video/*");
					startActivity(it);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "请安装视频播放器", 0).show();
				}
			}
		});
	}

	// Swaps the cover image for the video surface.
	private void setvisibleGone() {
		voide_coverUrl_play.setVisibility(View.GONE);
		pView.setVisibility(View.VISIBLE);
	}
	// Shows the control bar and hides the cover and play overlays.
	private void setvisible(){
		coverUrl_play.setVisibility(View.GONE);
		voide_coverUrl_play.setVisibility(View.GONE);
		video_bottom_bg.setVisibility(View.VISIBLE);
	}

	// Requests the full detail, which carries the first review page, using the inherited pageNo
	// and memberId plus the stored signKey and sign.
	private void AddItemToContainer(int pageindex, int type) {
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			loadingDialog.show();
			StringBuffer urlCheck = new StringBuffer(
					"http://api.sample.example:8075/gateway-web/showDynamicDetails.htm");
			try {
				urlCheck.append("?dynamicId=").append(dynamicId).append("&pageNo=" + pageNo)
						.append("&memberId=" + memberId);
				// signKey is URL-encoded as UTF-8; if encoding threw, the URL would go out without
				// the sign parameters.
				urlCheck.append("&signKey=" + URLEncoder.encode(SPUtils.get(mContext, "signKey", "").toString(), "utf-8"));
				urlCheck.append("&sign=" + SPUtils.get(mContext, "sign", "").toString());
			} catch (UnsupportedEncodingException e) {
			}
			// type decides how onPostExecute installs the adapter: 1 after pull-down, 2 otherwise.
			ContentTask task = new ContentTask(this, type);
			task.execute(urlCheck.toString());
		}
	}

	// Requests one more review page; parseNewsJSON keeps the whole response for pages above 1, so
	// rows are read from its top-level "result".
	private void AddItemToContainerReview(int pageindex, int type) {
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			loadingDialog.show();
			StringBuffer urlCheck = new StringBuffer(
					"http://api.sample.example:8075/gateway-web/query_review_by_dynamic_id.htm");
			urlCheck.append("?dynamicId=").append(dynamicId).append("&pageNo=" + pageNo);
			ContentTask task = new ContentTask(this, type);
			task.execute(urlCheck.toString());
		}
	}

	// Creates the player once and binds it to the surface; the surface callback, not this method,
	// starts playback.
	private void init2() {
		mediaPlayer = new MediaPlayer();
		pView = (SurfaceView) findViewById(R.id.mSurfaceView);
		// The push-buffers surface type is what MediaPlayer needs on older Android versions; newer
		// versions ignore it.
		pView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		pView.getHolder().setKeepScreenOn(true);
		pView.getHolder().addCallback(new surFaceView());
		sssview = findViewById(R.id.pb);
		coverUrl_play.setVisibility(View.VISIBLE);
	}

	// Fits the video inside the container while keeping its aspect ratio. Example: container
	// 1080x600 and video 1920x1080, where 1,152,000 < 1,166,400, gives width 600*1920/1080 = 1066
	// and height 600. Zero video size (not yet prepared) leaves the layout unchanged.
	private void resizeVedio() {
		int displayWith = relative.getWidth();
		int displayHeight = relative.getHeight();
		int mVideoWidth = mediaPlayer.getVideoWidth();
		int mVideoHeight = mediaPlayer.getVideoHeight();
		if ((mVideoWidth == 0) || (mVideoHeight == 0)) {
			return;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayWith, displayHeight);
		if (mVideoWidth * displayHeight > displayWith * mVideoHeight) {
			params.height = displayWith * mVideoHeight / mVideoWidth;
		} else if (mVideoWidth * displayHeight < displayWith * mVideoHeight) {
			params.width = displayHeight * mVideoWidth / mVideoHeight;
		} else {
			params.width = displayWith;
			params.height = displayHeight;
		}
		pView.setLayoutParams(params);
		pView.getHolder().setFixedSize(params.width, params.height);
	}

	// Ties playback to the surface lifetime: creation starts or resumes the video, and destruction
	// saves the position and stops it.
	private class surFaceView implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (!isFillScreen) {
				// PlayMovie copies postSize in its constructor, so resetting the field right after
				// does not change the seek target.
				if (postSize > 0 && url != null) {
					sssview.setVisibility(View.VISIBLE);
					new PlayMovie(postSize).start();
					flag = true;
					mediaPlayer.getDuration();
					postSize = 0;
					sssview.setVisibility(View.GONE);
				} else {
					new PlayMovie(0).start();
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				postSize = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
				flag = false;
				sssview.setVisibility(View.VISIBLE);
			}
		}
	}

	// Background thread that prepares the shared player: it polls every second until the adapter
	// sets url, then resets the player, loads the URL, binds the surface and prepares
	// synchronously.
	class PlayMovie extends Thread {
		int post = 0;

		public PlayMovie(int post) {
			this.post = post;
		}

		@Override
		public void run() {
			Message message = Message.obtain();
			try {
				while (StringUtils.isEmpty(url))
					sleep(1000);
				Log.i("hck", "runrun  " + url);
				mediaPlayer.reset();
				// Strips the query string from the source, e.g. "v.mp4?x" becomes "v.mp4".
				mediaPlayer.setDataSource(url.split("\\?")[0]);
				mediaPlayer.setDisplay(pView.getHolder());
				// Replaces any earlier prepared listener, including the empty one from
				// setListener, so that Ok handles this prepare.
				mediaPlayer.setOnPreparedListener(new Ok(post));
				mediaPlayer.prepare();
			} catch (Exception e) {
				message.what = 2;
				Log.e("hck", e.toString());
			}
			super.run();
		}
	}

	// Starts playback once preparing finishes and seeks to the saved position when it is positive.
	// MediaPlayer delivers this through the looper of the thread that created it, and init2
	// creates it on the UI thread, so the view updates here are safe.
	class Ok implements MediaPlayer.OnPreparedListener {
		int postSize;

		public Ok(int postSize) {
			this.postSize = postSize;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.i("hck", "play");
			Log.i("hck", "post " + postSize);
			sssview.setVisibility(View.GONE);
			isOk = true;
			display = false;
			if (mediaPlayer != null) {
				resizeVedio();
				mediaPlayer.start();
				if (postSize > 0) {
					Log.i("hck", "seekTo ");
					mediaPlayer.seekTo(postSize);
				}
			}
		}
	}

	// Returns the GIF view at once and fills it when the download completes; a modal progress
	// dialog is shown meanwhile and dismissed on success or failure.
	protected View gifShow(String path) {

		final View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.gif_show, null);
		final GifImageView gif_view = (GifImageView) view.findViewById(R.id.gif_view);
		gif_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		final ProgressDialog dialog = ProgressDialog.show(DynamicDetailActivity.this, null, "正在加载...");
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(path, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				GifDrawable drawable = null;
				try {
					// If decoding fails the drawable stays null and the view is left without a
					// background.
					drawable = new GifDrawable(arg2);
				} catch (IOException e) {
					e.printStackTrace();
				}
				gif_view.setBackgroundDrawable(drawable);
				dialog.dismiss();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(DynamicDetailActivity.this.getApplicationContext(), "加载图片出错", 0).show();
				dialog.dismiss();
			}
		});

		return view;
	}

	// Registers player and surface listeners; it is called once, right after init2 creates the
	// player.
	private void setListener() {
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {

			}

		});

		// When playback ends, the play buttons are shown again, so the next press goes through the
		// normal play path.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				flag = false;
				coverUrl_play.setVisibility(View.VISIBLE);
				video_bottom_bf.setVisibility(View.VISIBLE);
				video_bottom_zt.setVisibility(View.GONE);
				coverUrl_play.setVisibility(View.VISIBLE);
			}
		});

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});

		// A tap on the surface either clears display or shows the control bar.
		pView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (display) {
					display = false;
				} else {
					pView.setVisibility(View.VISIBLE);
					setvisible();
				}
			}
		});
	}

	// Sends an empty message to mHandler.
	class upDateSeekBar implements Runnable {
		@Override
		public void run() {
			mHandler.sendMessage(Message.obtain());
		}
	}

	// Recomputes flag from the player: false without a player, true while it is playing.
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mediaPlayer == null) {
				flag = false;
			} else {
				if (mediaPlayer.isPlaying()) {
					flag = true;
					mediaPlayer.getCurrentPosition();
					mediaPlayer.getDuration();
				}
			}
		}
	};

	// Builds one review row in one of two modes. A plain review gets emoji conversion. A reply is
	// rendered as two links, the target name linking to the target member id and the content
	// linking to "review"; a targetMemberName whose string form is "null" counts as plain.
	protected View initReview(final JSONObject review) throws JSONException {

		final View view = inflater.inflate(R.layout.review_details, null);
		ImageView iv_review_header_url = (ImageView) view.findViewById(R.id.iv_review_header_url);
		TextView text_review_member_name = (TextView) view.findViewById(R.id.text_review_member_name);
		TextView tv_review_id = (TextView) view.findViewById(R.id.tv_review_id);
		TextView text_review_content = (TextView) view.findViewById(R.id.text_review_content);
		final TextView tv_review_member_id = (TextView) view.findViewById(R.id.tv_review_member_id);
		TextView text_review_date = (TextView) view.findViewById(R.id.text_review_date);
		RelativeLayout rl_parent_review = (RelativeLayout) view.findViewById(R.id.rl_parent_review);
		text_review_member_name.setText(review.getString("memberName"));
		if (review.get("targetMemberName") == null || "null".equals(review.getString("targetMemberName"))) {
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext,
					review.getString("content"));
			text_review_content.setText(spannableString);
		} else {
			// htmlEncode keeps names and content containing markup characters from being read as
			// HTML.
			text_review_content.setText(Html.fromHtml("回复 <a href=\""
					+ TextUtils.htmlEncode(review.getString("targetMemberId")) + "\">"
					+ TextUtils.htmlEncode(review.getString("targetMemberName")) + "</a> ：" + "<a href=\"" + "review"
					+ "\">" + TextUtils.htmlEncode(review.getString("content")) + "</a>"));
			// LinkMovementMethodExt reports clicked spans through this handler; only what == 200
			// is handled, with a MessageSpan holding the spans. A "review" link makes the row the
			// reply target, and any other link is parsed as a member id for UserZoneActivity.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						if (msg.what == 200) {
							MessageSpan ms = (MessageSpan) msg.obj;
							Object[] spans = (Object[]) ms.getObj();
							for (Object span : spans) {
								if (span instanceof URLSpan) {
									String url = ((URLSpan) span).getURL();
									if ("review".equals(url)) {
										parentReviewId = review.getInt("reviewId");
										targetMemberId = review.getInt("memberId");
										reviewContent = "回复：" + review.getString("memberName");
										et_review.setText(reviewContent);
										et_review.setFocusableInTouchMode(false);
									} else {
										Intent intent = new Intent(mContext, UserZoneActivity.class);
										Bundle bundle = new Bundle();
										bundle.putInt("memberId", Integer.parseInt(((URLSpan) span).getURL()));
										bundle.putString("fetchDateUrl",
												"http://api.sample.example:8075/gateway-web/queryMemberDynamicInfo.htm");
										intent.putExtras(bundle);
										startActivity(intent);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			// Must run before stripUnderlines, which relies on the text being held as a Spannable.
			text_review_content.setMovementMethod(LinkMovementMethodExt.getInstance(handler, URLSpan.class));

			stripUnderlines(text_review_content);
		}
		// Ids are stored in hidden TextViews so the row click listener can read them back from the
		// clicked view.
		tv_review_id.setText(review.getInt("reviewId") + "");
		tv_review_member_id.setText(review.getInt("memberId") + "");
		if (!review.isNull("reviewDate")) {
			text_review_date.setText(TimeUtils.parseTime(review.getLong("reviewDate")));
		}
		loader.downloadImageSetView(ToolUtils.getHttpUrl(review.getString("headerUrl")), false, iv_review_header_url,
				1, 150, 150);
		// Tapping the row makes it the reply target; the prefix goes into the hint rather than the
		// text, and the keyboard is opened.
		rl_parent_review.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv_review_id = (TextView) v.findViewById(R.id.tv_review_id);
				TextView tv_review_member_id = (TextView) v.findViewById(R.id.tv_review_member_id);
				TextView text_review_member_name = (TextView) v.findViewById(R.id.text_review_member_name);
				parentReviewId = Integer.parseInt(tv_review_id.getText().toString());
				targetMemberId = Integer.parseInt(tv_review_member_id.getText().toString());
				reviewContent = "回复：" + text_review_member_name.getText();
				et_review.setHint(reviewContent);
				et_review.setFocusableInTouchMode(true);
				et_review.setCursorVisible(true);
				et_review.requestFocus();
				KeyBoardUtils.openKeybord(et_review, mContext);
			}
		});
		// Name and avatar both open the reviewer's zone, using the id stored in the row.
		View.OnClickListener vo = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(mContext, UserZoneActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("memberId", Integer.parseInt(tv_review_member_id.getText() + ""));
				bundle.putString("fetchDateUrl",
						"http://api.sample.example:8075/gateway-web/queryMemberDynamicInfo.htm");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
		text_review_member_name.setOnClickListener(vo);
		iv_review_header_url.setOnClickListener(vo);
		return view;
	}

	// Replaces each URLSpan with a NoLineClickSpan over the same range and URL, then reapplies
	// emoji conversion; the cast needs the TextView's text to be Spannable, which
	// setMovementMethod provides.
	private void stripUnderlines(TextView textView) {
		Spannable s = (Spannable) textView.getText();
		URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			s.removeSpan(span);
			span = new NoLineClickSpan(span.getURL());
			s.setSpan(span, start, end, 0);
		}
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, s);
		textView.setText(spannableString);
	}

	// Holds the latest response; getView builds the header on the first call after a reset and
	// renders the review at each position.
	public class StaggeredAdapter extends BaseAdapter {

		private JSONObject result;

		public StaggeredAdapter(Context context) {
			mContext = context;
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * hasReview is set by getCount, which runs before getView and records whether a review
		 * array was found.
		 */
		private boolean isReflesh = true;
		private boolean hasReview = false;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			View listView = null;
			LinearLayout ll_header_LinearLayout1 = null;
			int i = 0;
			try {
				// The header is built at most once per reset of isHeaderShow, whatever the number
				// of rows.
				synchronized (isHeaderShow) {
					if (!isHeaderShow) {
						isHeaderShow = true;
						ll_detail_header_root.setVisibility(View.VISIBLE);
						userHeader = new UserHeader(mContext, loader, result, getApplicationContext());
						count = new Count(mContext, result, null, null, getApplicationContext());
						if (isImgShow) {
							isImgShow = false;
							isCollected = result.isNull("isCollected") ? "" : result.getString("isCollected");
							share_title = result.isNull("caption") ? "" : result.getString("caption");
							if (StringUtils.isEmpty(share_title)) {
								text_caption.setVisibility(View.GONE);
							}
							text_caption.setText(share_title);

							JSONArray mediaUrlList = null;
							try {
								mediaUrlList = result.getJSONArray("mediaUrlList");
							} catch (Exception e) {
								mediaUrlList = new JSONArray();
							}

							// Entries containing "http:" are kept as they are; all others are
							// prefixed with the media base address.
							final String[] list = new String[mediaUrlList.length()];
							for (int i2 = 0; i2 < mediaUrlList.length(); i2++) {
								list[i2] = mediaUrlList.getString(i2).contains("http:") ? mediaUrlList.getString(i2)
										: "http://media.sample.example/" + mediaUrlList.getString(i2);
							}
							dynamicType = result.getInt("dynamicType");
							if (dynamicType == 1) {
								// Uses list[0], so types 1, 2 and 4 need at least one media entry.
								share_urlImage = list[0];
								rl_mideo_block.setVisibility(View.VISIBLE);
								View.OnClickListener imgClickListener = new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										Intent intent = new Intent(mContext, ShowPicActivity.class);
										Bundle bundle = new Bundle();
										bundle.putStringArray("picUrl", list);
										intent.putExtras(bundle);
										intent.putExtra("currentItem", coverUrl.getCurrentItem());
										startActivity(intent);
									}
								};
								coverUrl.setImgClickListener(imgClickListener);
								coverUrl.isScoll();
								coverUrl.initData(list, loader);
								coverUrl.initUI(mContext);
								coverUrl.setVisibility(View.VISIBLE);
								relative.setVisibility(View.GONE);
							} else if (dynamicType == 2) {
								relative.setVisibility(View.VISIBLE);
								share_urlImage = list[0];
								rl_mideo_block.setVisibility(View.VISIBLE);
								String cu = result.getString("coverUrl");
								url = ToolUtils.getHttpUrl(list[0]);
								mShare_thumb = ToolUtils.getHttpUrl(cu);
								videoShow(share_urlImage, ToolUtils.getHttpUrl(cu));
								// The player is created once; later header rebuilds reuse it.
								if (mediaPlayer == null) {
									init2();
									setListener();
								}
							} else if (dynamicType == 4) {
								share_urlImage = list[0];
								rl_mideo_block.setVisibility(View.VISIBLE);
								rl_mideo_block.addView(gifShow(list[0]));
							} else {
								rl_mideo_block.setVisibility(View.GONE);
								coverUrl.setVisibility(View.GONE);
							}
						}
						dynamicOwnMemberId = result.getInt("memberId");
						// attentionStatus is parsed with 0 as the fallback argument.
						anttentionStatus = StringUtils.getInt(result.getString("attentionStatus"), 0);
						Bundle bundle = intent.getExtras();
						// Launch extras can preselect a reply target and ask for the keyboard;
						// without a target name, only isOpenKeybord is honoured.
						if (!StringUtils.isEmpty(bundle.getString("targetMemberName"))) {
							reviewContent = "回复：" + bundle.getString("targetMemberName");
							targetMemberId = bundle.getInt("targetMemberId");
							parentReviewId = bundle.getInt("reviewId");

							isOpenKeybord = bundle.getBoolean("isOpenKeybord");
							et_review.setHint(reviewContent);
							if (isOpenKeybord) {
								et_review.setFocusableInTouchMode(true);
								et_review.setCursorVisible(true);
								et_review.requestFocus();
								KeyBoardUtils.openKeybord(et_review, mContext);
							}
						} else if (bundle.containsKey("isOpenKeybord")) {
							isOpenKeybord = bundle.getBoolean("isOpenKeybord");
							if (isOpenKeybord) {
								et_review.setFocusableInTouchMode(true);
								et_review.setCursorVisible(true);
								et_review.requestFocus();
								KeyBoardUtils.openKeybord(et_review, mContext);
							}
						}
					}
				}
				// With no review array, the header is built and a null row is returned.
				if (!hasReview) {
					return v;
				}
				// Responses for pages above 1 keep reviews under "result"; the first-page detail
				// keeps them under "reviewList".
				if (pageNo > 1) {
					listView = initReview(result.getJSONArray("result").getJSONObject(position));
				} else {
					listView = initReview(result.getJSONArray("reviewList").getJSONObject(position));
				}
			} catch (JSONException e) {
				Log.d("showReview", e.getStackTrace().toString());
				e.getStackTrace();
			}

			if (i != 0) {
				ll_header_LinearLayout1.addView(listView);
			} else {
				v = listView;
			}
			return v;
		}

		@Override
		public int getCount() {
			try {
				hasReview = true;
				return pageNo > 1 ? result.getJSONArray("result").length() : result.getJSONArray("reviewList")
						.length();
			} catch (JSONException e) {
				hasReview = false;

			}
			return 1;
		}

		/**
		 * Must be called before notifyDataSetChanged so that getCount and getView see the new
		 * data.
		 */
		public void setResultDate(JSONObject json) {
			result = json;

		}

	}

	// Loads one detail or review page in the background; parseNewsJSON stores the parsed object in
	// json and the page count, and onPostExecute reads json rather than the returned list.
	private class ContentTask extends AsyncTask<String, Integer, List> {
		private JSONArray reArray;
		private JSONObject json;
		private Context mContext;
		private Integer mType;

		public ContentTask(Context context, int type) {
			mContext = context;
			mType = type;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List doInBackground(String... params) {
			List list = null;
			try {
				list = parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return list;
		}

		@Override
		protected void onPostExecute(List result) {
			super.onPostExecute(result);
			// A failed, empty or non-"100" response shows the empty-state layout and hides the
			// scroll view.
			if (json == null || json.length() < 1) {
				mPullRefreshScrollView.onRefreshComplete();
				loadingDialog.dismiss();
				layout_empty_content.setVisibility(View.VISIBLE);
				mPullRefreshScrollView.setVisibility(View.GONE);
			} else {
				mAdapter.setResultDate(json);
				mAdapter.notifyDataSetChanged();
				// Pull-down (type 1) passes true and other loads pass false to setCustomAdapter.
				if (mType == 1) {
					mAdapterView.setCustomAdapter(mAdapter, true);
				} else if (mType == 2) {
					mAdapterView.setCustomAdapter(mAdapter, false);
				}
				mPullRefreshScrollView.onRefreshComplete();
				loadingDialog.dismiss();
			}
		}

		/**
		 * Runs on the worker thread; pages above 1 keep the whole response, page 1 keeps only its
		 * "result" object, and both must carry reviewPageNo.
		 */
		public List parseNewsJSON(String url) throws IOException {
			if (Helper.checkConnection(mContext)) {
				String stringMsg = null;
				try {
					stringMsg = Helper.getStringFromUrl(url);
				} catch (Exception e) {
					Log.e("IOException is : ", e.toString());
				}
				if (stringMsg != null) {
					try {
						JSONObject jsonString = new JSONObject(stringMsg);
						String status = jsonString.getString("retCode");
						if ("100".equals(status)) {
							if (pageNo > 1) {
								json = jsonString;
							} else {
								json = jsonString.getJSONObject("result");
							}

							// json is already assigned, so it stays set even if reading
							// reviewPageNo fails.
							pageCount = json.getInt("reviewPageNo");
						}
					} catch (JSONException e) {
					}
				}
			} else {
				// The empty-state text is changed through runOnUiThread because this code is off
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						text_empty_content.setText("请检查网络链接是否正常");
					}
				});
			}
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		if (coverUrl != null) {
			coverUrl.destroyDrawingCache();
			coverUrl.destoryBitmaps();
		}
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (dataReceiver != null) {
			unregisterReceiver(dataReceiver);
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z = true;
		// Key code 4 is Back; it closes the keyboard and finishes, returning true so the event is
		// consumed.
		if (keyCode == 4) {
			KeyBoardUtils.closeKeybord(et_review, mContext);
			finish();
		} else {
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}

	@Override
	protected void onPause() {
		// Closes the keyboard whenever the activity leaves the foreground.
		KeyBoardUtils.closeKeybord(et_review, mContext);
		super.onPause();
	}
}
