/*
 * Hosts a detail-content fragment under a toolbar, with a bottom input bar for posting comments
 * and replies to comments. Tapping a comment in the fragment calls back here to store a reply
 * target, and the send button passes that target and the typed text to the fragment's sendComment.
 * Upload progress and results arrive as EventBus events on the main thread; they move the progress
 * bar, unlock the input bar, and on success add the new review to the list. The reply-target
 * fields, mIsPublishing and the static ifSubInScroll are shared across these callbacks. EventBus
 * registration in initView must be paired with the unregister in onDestroy.
 */
package com.lordenix.android.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.activities.fragments.detail.DetailMainFragment2;
import com.lordenix.android.activities.fragments.detail.DetailMainFragment2_;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.media.YPlayer;
import com.lordenix.android.models.PublishStatusItem;
import com.lordenix.android.models.Review;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.FileUtil;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.KeyBoardUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.SoftKeyboardUtil;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.widgets.gpu.Constants;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;
import com.lordenix.android.widgets.smoothemotionkeyboard.BottomInputLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Acts as click listener for the toolbar title, share button and send button, as soft-keyboard
 * observer, and as the fragment's reply callback, so all three paths meet in this one instance.
 */
public class DetailHtmlContentActivity extends BaseActivity implements View.OnClickListener, SoftKeyboardUtil.OnSoftKeyboardChangeListener,
        DetailMainFragment2.ReplyItemClick{

    /**
     * Set by doSendCommentAffair and the success event; while it is true, onDestroy leaves the
     * selected-photo list in Bimp untouched.
     */
    private boolean mIsPublishing = false;

    private TextView tv_title;
    private ImageView detail_toolbar_right_btn;
    private DetailMainFragment2 detail_mainContentFr2;

    //评论输入框底部布局(包括表情布局)
    private BottomInputLayout bottomInputLayout;
    //对评论条目的回复
    private int parentReviewId;//要回复的评论id
    private String targetMemberName;//要回复的用户名字
    private int targetMemberId;//回复的用户id
    private int reviewFloor;
    /**
     * The only reply field handed to sendComment; null means a plain comment rather than a reply,
     * and it must still be set when the success event arrives so the cloned parent can be added.
     */
    private Review targetReview;

    /**
     * Both flags are set and then reset to false inside addReviewSuccessCallBack, so outside that
     * call they are always false.
     */
    private boolean isAddReviewParent = false;
    private boolean isHaveReviewPic = false;
    private ProgressBar mProgressBar;

    /**
     * Written by replyToItemClick and read once by onSoftKeyBoardChange to decide whether the
     * keyboard will cover the tapped comment.
     */
    private int viewClickBottomOfScreenY;//点击评论条目后View底部在窗口中的y坐标

    private TextView commentPicGuide;//首次评论时的图片提示
    // 屏幕高宽
    public float Height;
    /**
     * Screen size in pixels, read once in onCreate; Height is the reference for the
     * keyboard-overlap math.
     */
    public float Width;
    /**
     * Static so other classes can read it without a reference to this activity; true from the
     * first scroll callback of the image picker list until it goes idle.
     */
    public static boolean ifSubInScroll;

    /**
     * One-shot flag so that only a keyboard opened by a reply tap scrolls the list; it is cleared
     * on the next visible-keyboard callback.
     */
    private boolean isFromItemClick;
    /**
     * Fetched lazily on the first non-back key press.
     */
    private AudioManager am;

    /**
     * Rather than updating the existing fragment, the page is finished and relaunched with the new
     * intent; nothing happens if the intent is null or the fragment was never created.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        //收到新的Intent时重新打开页面
        if(intent != null && null != detail_mainContentFr2){
            finish();
            GoPageUtil.jumpToActivity(DetailHtmlContentActivity.this, DetailHtmlContentActivity.class, intent);
        }
    }

    /**
     * Screen size is read before the layout is built, and keyboard observation starts only after
     * initView, because its callback uses bottomInputLayout and the fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Width = DisplayUtils.getScreenWidth(this);
        Height = DisplayUtils.getScreenHeight(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_detail);
        initView();
        SoftKeyboardUtil.observeSoftKeyboard(this, this);
    }

    /**
     * Super is not called, so no view or fragment state is saved; after recreation initView adds a
     * fresh fragment instead of finding a restored one.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不保存页面状态
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        //清除临时存储图片
        if(!mIsPublishing){
            Bimp.clearSelectedPhotoList();
        }

        super.onDestroy();
    }

    private void initView(){
        EventBus.getDefault().register(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        toolbar.setTitle("");
        tv_title = (TextView) findViewById(R.id.detail_toolbarTitle);
        tv_title.setText("详情");
        setSupportActionBar(toolbar);
        //设置导航
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        detail_toolbar_right_btn = (ImageView) findViewById(R.id.detail_toolbar_right_btn);
        detail_toolbar_right_btn.setOnClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.publish_upload_progressBar);
        commentPicGuide = (TextView) findViewById(R.id.comment_pic_guide);
        //评论输入合并布局
        bottomInputLayout = (BottomInputLayout) findViewById(R.id.face_layout);
        bottomInputLayout.setOnSendClickListener(this);
        bottomInputLayout.getEditText().setHint(R.string.dynamic_input_hint);
        bottomInputLayout.getEditText().setMaxLines(1);
        bottomInputLayout.getEditText().setFilters(new InputFilter[]{new StringUtils.EditTextLengthFilter(280)});
        //图片展现
        bottomInputLayout.addPhotoShowLayout();
        bottomInputLayout.addShowImageLayout();
        // Tracks the image-picker list's scroll state in the static flag; onScrolled sets it true
        // again even after an idle state.
        bottomInputLayout.getChooseImageRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    DetailHtmlContentActivity.ifSubInScroll = false;
                }else {
                    DetailHtmlContentActivity.ifSubInScroll = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                DetailHtmlContentActivity.ifSubInScroll =true;

            }
        });

        //监听软键盘
        bottomInputLayout.setKeyboardShowListener(new BottomInputLayout.OnKeyboardShowListener() {
            @Override
            public void onShow(boolean show) {
                if(show){
                    //如果是首条评论,显示评论图片提示
                    if(bottomInputLayout.checkFirstComment() && commentPicGuide.getVisibility() != View.VISIBLE) {
                        commentPicGuide.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                commentPicGuide.setVisibility(View.INVISIBLE);
                            }
                        }, 3000);
                        bottomInputLayout.setFirstComment();
                    }

                }else{
                    // On keyboard hide the guide becomes GONE, so it no longer takes up layout
                    // space.
                    if(commentPicGuide.getVisibility() != View.GONE)
                        commentPicGuide.setVisibility(View.GONE);
                }
            }
        });

        tv_title.setOnClickListener(this);
        // 详情内容Fragment
        detail_mainContentFr2 = new DetailMainFragment2_();
        detail_mainContentFr2.setReplyItemClick(this);

        FragmentManager fm = getFragmentManager();

        // The commit is asynchronous; later calls into the fragment come from user clicks and
        // events, after it has been attached.
        fm.beginTransaction().add(R.id.detail_mainContentFr, detail_mainContentFr2)
        .commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()){
            case android.R.id.home:
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                bottomInputLayout.hideSoftInput();
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return  result;
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.detail_toolbarTitle:
                bottomInputLayout.hideSoftInput();
                finish();
                break;
            case R.id.detail_toolbar_right_btn:
                detail_mainContentFr2.showShareDialog();
                // Records an analytics event for the share tap.
                MobclickAgent.onEvent(DetailHtmlContentActivity.this, "tzxq-fx");
                break;
            case R.id.btnSend:
                // The order matters: input is locked first, then the fragment sends the current
                // text with targetReview, and only then is the keyboard hidden and the publishing
                // flag set.
                if(isLogin()) {
                    doSendCommentAffair(true);
                    mProgressBar.setVisibility(View.VISIBLE);
                    detail_mainContentFr2.sendComment(targetReview, bottomInputLayout.getEditText().getText().toString());
                    bottomInputLayout.hideKeyBoardView();
                    mIsPublishing = true;
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stores the tapped review as the reply target and computes the bottom of the tapped view in
     * window coordinates; e.g. a view at y=1500 with height 200 gives 1700, later compared with
     * the keyboard top.
     */
    @Override
    public void replyToItemClick(View view, Review review) {
        isFromItemClick = true;
        parentReviewId = review.getID();
        targetMemberName = review.getMemberName();
        targetMemberId = review.getMemberId();
        reviewFloor = review.getFloor();
        targetReview = review;

        int[] location = new int[2];
        view.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
        int y = location[1];
        viewClickBottomOfScreenY = y + view.getHeight();
        showInputHint("回复："+review.getMemberName());
    }


    //评论回复成功显示评论列表
    @Override
    public void addReviewSuccessCallBack(Review review) {
        //标记评论是否带图片
        if(review.getMediaList() != null && review.getMediaList().size() > 0){
            isHaveReviewPic = true;
        }
        detail_mainContentFr2.addCommentCallBack(review);

        //如果是回复某条评论, 再把被回复的评论加入
        if(targetReview != null){
            // The replied-to review is added after the reply, as a copy whose cluster is the new
            // review's ID: each goes to the top of the list, so it lands ahead of the reply.
            Review parentReview = targetReview.getClone();
            parentReview.setCluster(review.getID());

            detail_mainContentFr2.addCommentCallBack(parentReview);
            isAddReviewParent = true;
        }

        //清除输入框评论内容
        clearEdittxContent(true);

        // Unlocks the edit text and send button and resets the application-wide publishing flag.
        doSendCommentAffair(false);

        bottomInputLayout.updateShowImageLayout();
        //滚动至新添加的自评论item
        detail_mainContentFr2.scrollToAddReviewItem(detail_mainContentFr2.topItemSize());

        isHaveReviewPic = false;
        isAddReviewParent = false;
    }

    //点击回复设置输入框hint
    public void showInputHint(String hint){
        bottomInputLayout.getEditText().setHint(hint);
        bottomInputLayout.showSoftInput();
    }

    /**
     * Focus is moved to the layout first, so the edit text loses focus before the keyboard is
     * closed.
     */
    public  void closeKeyBoard(){
        //失去焦点
        bottomInputLayout.requestFocus();
        KeyBoardUtils.closeKeybord(bottomInputLayout.getEditText(),this);
    }

    //清除输入框内容
    public void clearEdittxContent(boolean isCallBackSuccess) {
        //点击回复后又删除了对方昵称或者区评论成功
        if(TextUtils.isEmpty(bottomInputLayout.getEditText().getText().toString()) ||  isCallBackSuccess){
            parentReviewId = 0;
            targetMemberName = "";
            targetMemberId = 0;
            reviewFloor = 0;
            targetReview = null;
            bottomInputLayout.getEditText().setText("");
            bottomInputLayout.getEditText().setHint(R.string.dynamic_input_hint);
            bottomInputLayout.hideKeyBoardView();
        }
    }

    /**
     * Returns true for every key, so no key reaches the default handling; back finishes directly,
     * without going through onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            if(am == null){
                am = (AudioManager)getSystemService(this.AUDIO_SERVICE);
            }
            switch(keyCode){
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // The stream is stepped one unit and then set to its own new value with
                    // display flags, and the resulting level is passed on to the media player.
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, 0);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamVolume(AudioManager.STREAM_MUSIC), 5);
                    adjustMediaVolume();
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, 0);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamVolume(AudioManager.STREAM_MUSIC), 5);
                    adjustMediaVolume();
                    break;
                default:
                    break;
            }
        }

        return true;
    }
    /**
     * Passes the current music-stream volume level from AudioManager to the shared player as both
     * the left and right volume.
     */
    private void adjustMediaVolume(){
        MediaPlayer mediaPlayer = YPlayer.getMediaPlayer();
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        L.d("volume", " volume : " + volume);
        mediaPlayer.setVolume(volume,volume);
    }


    /**
     * Example: Height 1920, keyboard 800, status bar 60 and a 50dp bar at 3x density (150) give
     * 890; the keyboard top is at 1030; a tapped view ending at 1700 gives offset 220, so the list
     * scrolls by 670, which is exactly 1700 minus 1030.
     */
    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
        if(visible && isFromItemClick) {
            isFromItemClick = false;
            //底部工具高度 + 键盘高度
            int bottomBar = DisplayUtils.dip2px(this, 50.0f);
            softKeybardHeight = softKeybardHeight - DisplayUtils.getStatusHeight(this) + bottomBar;
            //屏幕上端到评论输入框距离
            int softKeybardTopY = (int) Height - softKeybardHeight;
            //屏幕点击View超过键盘y
            if (viewClickBottomOfScreenY > softKeybardTopY) {
                //屏幕底部到点击元素底部距离
                int offset = (int) Height - viewClickBottomOfScreenY;
                detail_mainContentFr2.scrollToItemClickPosition(softKeybardHeight - offset);
            }
        }
    }

    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }



    /**
     * EventBus picks the handler by parameter type; a Review event means the post succeeded, so
     * the list is updated before the progress bar is reset.
     */
    public void onEventMainThread(Review review){//评论发布成功
        addReviewSuccessCallBack(review);
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.GONE);
        mIsPublishing = false;
    }

    /**
     * Both sending and failure messages unlock the input; the progress bar is left as it is.
     */
    public void onEventMainThread(String data){//发布状态消息
        if(data.equals("publish_photo_refresh")){
            bottomInputLayout.updateShowImageLayout();
        }else if(data.equals("publish_is_sending") || data.equals("publish_failed")){
            doSendCommentAffair(false);
        }
    }

    /**
     * Progress only moves forward, so a late, smaller value cannot pull the bar back; status 2
     * hides the bar but leaves the input locked until the Review event arrives.
     */
    public void onEventMainThread(PublishStatusItem item){
        switch (item.getStatus()) {
            case 1://发送中
                if(mProgressBar != null && item.getProgress() > mProgressBar.getProgress()) {
                    mProgressBar.setProgress(item.getProgress());
                }
                break;
            case 2://发送完成
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
                break;
            case 3://发布失败
                doSendCommentAffair(false);
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the camera result for request 1068: a returned Uri is stored as a string;
        // without one, the bitmap in extras under "data" is saved as a generated .jpg and its path
        // is stored.
        if (resultCode == RESULT_OK && requestCode == 1068) {
            if (data != null) {
                Uri uri = null;

                uri = data.getData();
                L.d("uri = " + uri);
                if (uri == null) { //未返回Uri时从extras中取图片
                    Bundle bundle = data.getExtras();
                    L.d("bundle = " + bundle);
                    if (bundle != null) {
                        Bitmap bitmap = (Bitmap) bundle.get("data");
                        if (bitmap != null) {
                            File basePath = new File(Constants.APP_PICS_FOLDER);
                            String fileName = Constants.generateFileName() + ".jpg";
                            L.d("fileName = " + fileName);
                            if (FileUtil.saveToPictures(bitmap, basePath, fileName) != null) {
                                // This path must match the folder that saveToPictures writes into,
                                // including the "lordenix" subfolder.
                                Bimp.cameraFilePath = basePath + File.separator + "lordenix" + File.separator + fileName;
                            }
                        }
                    }
                }else {
                    Bimp.cameraFilePath = "" + uri;
                }
            }

            // Runs even when data is null, in which case cameraFilePath keeps its earlier value.
            bottomInputLayout.updateCameraCapture();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * true disables the edit text and send button and marks publishing app-wide; false reverses
     * all three, and mIsPublishing always ends up equal to bSend.
     */
    private void doSendCommentAffair(boolean bSend){
        mIsPublishing = bSend;
        //评论进行中，禁用控件的方法。
        bottomInputLayout.getEditText().setEnabled(!bSend);
        bottomInputLayout.getBtnSend().setEnabled(!bSend);

        YXQApplication.getInstance().setIsPublishComment(bSend);
    }
}
