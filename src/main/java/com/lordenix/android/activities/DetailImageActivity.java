/*
 * Shows media from the launching intent full-screen, either as a swipeable page of images or as a
 * single video in MediaPlayViewFullScreen. InData picks the mode: a non-null intent action, or a
 * KEY_TYPE of 2, 1026 or 1027, hides the pager and starts playback once the player reports it was
 * created. The image types convert the passed MediaItem list into QueryDynamic entries that
 * SamplePagerAdapter renders page by page. Very tall images go to XImageView and the rest to a
 * Fresco-backed PhotoDraweeView, and a long press on either offers to save the image on a
 * background thread. finish stops the player and, if it was still playing, posts the playback
 * position on EventBus.
 */
package com.lordenix.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lordenix.android.R;
import com.lordenix.android.media.BaseMediaPlayView;
import com.lordenix.android.media.MediaPlayViewFullScreen;
import com.lordenix.android.media.YPlayer;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.MediaPosition;
import com.lordenix.android.models.QueryDynamic;
import com.lordenix.android.tool.recorder.models.DeleteAction;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.FileUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.widgets.CustomDialog;
import com.lordenix.android.widgets.HackyViewPager;
import com.lordenix.android.widgets.ImageView.AsyncImageLoader;
import com.lordenix.android.widgets.ImageView.XImageView;
import com.lordenix.android.widgets.PhotoDraweeView.OnPhotoTapListener;
import com.lordenix.android.widgets.PhotoDraweeView.OnViewTapListener;
import com.lordenix.android.widgets.PhotoDraweeView.PhotoDraweeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registered as the pager's page listener so the "n/total" counter follows swipes, and as the
 * player's click listener so its play and full-screen buttons call back into afterPlayClick and
 * afterFullScreenClick.
 */
public class DetailImageActivity extends ImageBaseActivity implements ViewPager.OnPageChangeListener,
    BaseMediaPlayView.PlayClickListener{

    /**
     * Intent extra keys read in InData: KEY_DATA holds a serialized List<MediaItem>, KEY_INDEX the
     * zero-based page to open on, and KEY_TYPE the media type code that chooses image or video
     * layout.
     */
    public static final String KEY_DATA = "data";
    public static final String KEY_INDEX = "index";
    public static final String KEY_TYPE = "type";
    public static final String KEY_VIDEO_ACTION = "video";
    /**
     * Read only when the intent has an action; a missing PLAY_POSITION gives -1, which means "do
     * not seek".
     */
    public static final String PLAY_URL = "play_url";
    public static final String PLAY_POSITION = "play_position";
    public static final String KEY_BDINFO = "bdinfo";

    /**
     * Intent action values; any non-null action enters video mode, and
     * FULL_SCREEN_PLAY_LOCAL_VIDEO chooses playLocalVideo while every other action uses playVideo.
     */
    public static final String FULL_SCREEN_PLAY_VIDEO = "full_screen_play_video";
    public static final String FULL_SCREEN_PLAY_LOCAL_VIDEO = "full_screen_play_local_video";
    /**
     * The selection checkbox appears only when this flag is true and the action is
     * FULL_SCREEN_PLAY_LOCAL_VIDEO; IS_SELECT gives its starting checked state.
     */
    public static final String SELECT_MODE = "select_mode";

    public static final String IS_SELECT = "is_select";
    public static final String MEDIA_ITEM = "media_item";     //保存MediaItem

    /**
     * Holds the HackyViewPager; used for images and hidden in both video paths.
     */
    private ViewPager viewpager;
    /**
     * Assigned only in the video paths and stays null for images, which is why
     * onConfigurationChanged, pauseMediaPlayer and finish test it before use.
     */
    private MediaPlayViewFullScreen mediaPlayView;


    private RelativeLayout mainView;

    /**
     * Starting page; also the index used to pick the initial dynamicInfo.
     */
    private int index = 0;
    private SamplePagerAdapter pagerAdapter;
    /**
     * Looked up only for image types, so onPageSelected guards against it being null.
     */
    private TextView pager_number;

    /**
     * One entry per passed MediaItem in the same order; the video-by-type path uses only the first
     * entry.
     */
    private List<QueryDynamic> dynamics;
    private String action;
    /**
     * Video URL to play, and also the path sent in the checkbox's DeleteAction event.
     */
    private String playUrl;

    //再次点击退出标志
    private boolean isExit = false;
    private ImageView close_btn;
    private CheckBox select_box;
    private boolean isSelect;
    /**
     * Serialized item from MEDIA_ITEM; it supplies the URL when PLAY_URL is empty.
     */
    private MediaItem mediaItem;
    private boolean isSelectMode;
    /**
     * Type code from KEY_TYPE; 0 when absent, which opens the image pager.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_detail_browseimage);

        findID();

        Listener();

        InData();

    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public void findID() {
        super.findID();

        // The cast means the layout must supply a HackyViewPager here, although the field only
        // needs the ViewPager type.
        viewpager = (HackyViewPager) findViewById(R.id.bi_viewpager);  //图片播放器

        //背景事件监听
        mainView = (RelativeLayout) findViewById(R.id.MainView);

        close_btn = (ImageView) findViewById(R.id.close_btn);
        select_box = (CheckBox) findViewById(R.id.select_box);

    }

    @Override
    public void Listener() {
        super.Listener();

        viewpager.addOnPageChangeListener(this); //大图逐页滚动监听

        // A tap on the background does not close at once; it goes through exit(), which needs a
        // second tap within two seconds.
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        // Closes immediately; the overridden finish also stops any video and reports its position.
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Reports the new checked state for the current video path on EventBus; this screen does
        // not act on it, so the receivers decide what selection means.
        select_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteAction deleteAction = new DeleteAction();
                deleteAction.setMediaPath(playUrl);
                deleteAction.setIsChecked(select_box.isChecked());
                EventBus.getDefault().post(deleteAction);
            }
        });

    }

    /**
     * Any delayed message clears the double-tap flag; the message contents are ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    /**
     * Example: a tap at 0 ms sets isExit, shows the "tap again to close" toast and schedules a
     * reset at 2000 ms; a second tap at 1500 ms finishes, but a tap at 2500 ms finds the flag
     * cleared and starts the cycle over.
     */
    private void exit(){
        if (!isExit){
            isExit = true;
            Toast.makeText(getApplicationContext(), "再次点击关闭", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000); //两秒钟内，两次按键，则退出
        }else{
            finish();
        }
    }
    @Override
    public void InData() {
        super.InData();

        // A non-null action takes precedence over KEY_TYPE, which is then not read at all.
        action = getIntent().getAction();


        mediaItem = (MediaItem) getIntent().getSerializableExtra(MEDIA_ITEM);
        isSelect = getIntent().getBooleanExtra(IS_SELECT,false);
        isSelectMode = getIntent().getBooleanExtra(SELECT_MODE,false);
        if (action != null) {
            playUrl = getIntent().getStringExtra(PLAY_URL);
            // Falls back to the serialized MediaItem's URL, so an intent with an action must carry
            // either PLAY_URL or MEDIA_ITEM.
            if (TextUtils.isEmpty(playUrl)){
                playUrl = mediaItem.getUrl();
            }
            int position = getIntent().getIntExtra(PLAY_POSITION, -1);

            viewpager.setVisibility(View.GONE);
            mediaPlayView = (MediaPlayViewFullScreen) findViewById(R.id.detail_show_mediaPlayView);
            mediaPlayView.setPlayListener(this);
            mediaPlayView.setVisibility(View.VISIBLE);

            // Playback is started from this callback rather than directly, so it begins only after
            // the player reports it has been created.
            mediaPlayView.setPlayerCreatedListener(new BaseMediaPlayView.PlayerCreatedListener() {
                @Override
                public void onMediaPlayerCreated() {
                    mediaPlayView.setPlayerButtonStatus();
                    // action is known to be non-null in this branch, so calling equals on it is
                    // fine.
                    if (action.equals(FULL_SCREEN_PLAY_LOCAL_VIDEO)) {
                        mediaPlayView.playLocalVideo(playUrl);
                        if (isSelectMode){
                            select_box.setVisibility(View.VISIBLE);
                            select_box.setChecked(isSelect);
                        }
                    } else {
                        mediaPlayView.playVideo(playUrl);
                    }

                }
            });

            // The seek position is handed to the view here; when it is applied relative to
            // playback is up to MediaPlayViewFullScreen.
            if (position != -1) {
                mediaPlayView.setPlayPosition(position);
            }
        } else {
            type = getIntent().getIntExtra(KEY_TYPE, 0); //类型
            switch (type) {
                case 0:  //图片类型
                case 1:
                case 4:
                case 1025:
                    pager_number = (TextView) findViewById(R.id.pager_number);

                    index =  getIntent().getIntExtra(KEY_INDEX, 0); //从第几页开始显示

                    //得到集合数据
                    dynamics = getQueryDynamics((List<MediaItem>) getIntent().getSerializableExtra(KEY_DATA));

                    // dynamicInfo is not declared in this class and so comes from
                    // ImageBaseActivity; it is set to the entry for the opening page.
                    dynamicInfo = dynamics.get(index);

                    pagerAdapter = new SamplePagerAdapter();
                    // Keeps up to three pages on each side of the current one alive, so
                    // instantiateItem and destroyItem run less often while swiping.
                    viewpager.setOffscreenPageLimit(3);
                    viewpager.setAdapter(pagerAdapter);

                    //当前页面序号
                    if(dynamics != null && dynamics.size() > 0){
                        // Pages are zero-based internally; index 2 with five items shows "3/5".
                        pager_number.setText((index + 1)+ "/" + dynamics.size());
                    }
                    // Called after setAdapter so the pager has pages to jump to.
                    viewpager.setCurrentItem(index);

                    break;

                case 2: //视频类型
                case 1026:
                case 1027:
                    mediaPlayView = (MediaPlayViewFullScreen) findViewById(R.id.detail_show_mediaPlayView);
                    mediaPlayView.setPlayListener(this);
                    mediaPlayView.setVisibility(View.VISIBLE);

                    // Current display size is measured so the player is laid out to fill it,
                    // whatever the starting orientation.
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int status = this.getResources().getConfiguration().orientation;

                    portraitFullScreen(dm, status);

                    viewpager.setVisibility(View.GONE);

                    //得到集合数据
                    dynamics = getQueryDynamics((List<MediaItem>) getIntent().getSerializableExtra(KEY_DATA));

                    // Only the first item of the list is played in this path.
                    dynamicInfo = dynamics.get(0);

                    // For types 2, 1026 and 1027, getQueryDynamics leaves the URL unchanged, so
                    // the cover URL is the original media URL.
                    playUrl = dynamicInfo.getCoverUrl();

                    mediaPlayView.setPlayerCreatedListener(new BaseMediaPlayView.PlayerCreatedListener() {
                        @Override
                        public void onMediaPlayerCreated() {
                            mediaPlayView.setPlayerButtonStatus();
                            mediaPlayView.playVideo(playUrl);
                        }
                    });

                    break;

            }

        }

    }

    /**
     * A square item counts as landscape; e.g. 1280x720 goes landscape and 720x1280 portrait.
     */
    private void getScreenPlay(MediaItem mediaItem) {
        int width = mediaItem.getWidth();
        int height = mediaItem.getHeight();
        if (width >= height){
            //横屏
            goLandscape();
        }else{
            //竖屏
            goPortrait();
        }

    }

    /**
     * 将MediaItem列表转换为QueryDynamic列表
     * @param circleMediaEntities
     * @return
     */
    private List<QueryDynamic> getQueryDynamics(List<MediaItem> circleMediaEntities) {

        // Keeps input order and length, one entry for every item even when its URL is empty, so
        // KEY_INDEX points at the same item in both lists.
        List<QueryDynamic> dynamics = new ArrayList<>();

        for (MediaItem item: circleMediaEntities) {

            String mediaUrl = item.getUrl();

            if (!TextUtils.isEmpty(mediaUrl)) {
                // Empty URLs and file: URLs pass through unchanged; only remote URLs of types 1,
                // 1025 and 4 are rewritten.
                if (!mediaUrl.startsWith("file:") ) { // 不是本地的url
                    switch (item.getType()) {
                        case 1:
                        case 1025:

                            // Requests a picture sized to the screen width less 20 dp (converted
                            // to pixels) and the full screen height.
                            mediaUrl = StringUtils.getFormattedPicUrl2W(mediaUrl,
                                    DisplayUtils.getScreenWidth(this) - DisplayUtils.dip2px(this, 20),
                                    DisplayUtils.getScreenHeight(this));
                            break;
                        case 4:

                            // Type 4 is also the type that getNetWorkBitmap saves with a .gif
                            // suffix.
                            mediaUrl = StringUtils.getPicHttpUrl(mediaUrl);

                            break;
                    }

                }
            }

            QueryDynamic dynamicInfo = new QueryDynamic();
            dynamicInfo.setDynamicType(item.getType());
            dynamicInfo.setCoverUrl(mediaUrl);

            // Missing or non-positive sizes default to 680x540, so instantiateItem never divides
            // by zero; on a 1080 px screen that default gives 540*1080/680 = 857 px, a normal
            // page.
            int widths = 0;
            int heights = 0;

            if (item.getWidth() > 0){
                widths = item.getWidth();
            }else{
                widths = 680;
            }

            if (item.getHeight() > 0){
                heights = item.getHeight();
            }else{
                heights = 540;
            }

            dynamicInfo.setWidth(widths);
            dynamicInfo.setHeight(heights);

            dynamics.add(dynamicInfo);
        }
        return dynamics;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        //更新当前页序号
        if(dynamics != null && pager_number != null){
            // position is zero-based, so the first page shows "1/total".
            pager_number.setText((position + 1) + "/" + dynamics.size());
        }
    }

    @Override
    public void afterPlayClick() {
        // The constant is the receiver of equals, so the null action of the type-driven video path
        // simply falls through to playVideo.
        if (FULL_SCREEN_PLAY_LOCAL_VIDEO.equals(action))
            mediaPlayView.playLocalVideo(playUrl);
        else
            mediaPlayView.playVideo(playUrl);
    }

    @Override
    public void afterFullScreenClick(int position) {

        // Toggles orientation from the current configuration: portrait goes landscape and anything
        // else goes portrait.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            goLandscape();
        } else {
            goPortrait();
        }
    }

    /**
     * Besides requesting the orientation, swaps the full-screen button's icon so it matches the
     * new state; the player layout is redone in onConfigurationChanged.
     */
    public void goLandscape(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mediaPlayView.getFullScreenBtn().setImageResource(R.mipmap.shousuo_icon);
    }
    public void goPortrait(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mediaPlayView.getFullScreenBtn().setImageResource(R.mipmap.quanpin_con);

    }

    /**
     * Only the player is resized; in portrait it is centered vertically, in landscape it fills the
     * parent with no rule, and both pass the freshly measured display size to the surface.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mediaPlayView != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int status = this.getResources().getConfiguration().orientation;

            if (status == Configuration.ORIENTATION_PORTRAIT){
                portraitFullScreen(dm, status);
            }else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mediaPlayView.setLayoutParams(lp);

                mediaPlayView.setParentSurfaceViewScreen(dm.widthPixels, dm.heightPixels);
            }

        }
    }

    /**
     * The status argument is not read; the player is set to match the parent, centered vertically,
     * with its surface sized to dm.
     */
    public void portraitFullScreen(DisplayMetrics dm, int status){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout.LayoutParams lpm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpm.addRule(RelativeLayout.CENTER_VERTICAL);
        mediaPlayView.setLayoutParams(lpm);

        mediaPlayView.setParentSurfaceViewScreen(dm.widthPixels, dm.heightPixels);
    }


        /**
         * GIF图片的全屏显示视图
         */
        protected View getGifView(final String imgPath, final MediaItem dynamic) {

            // Builds a standalone GIF view in which a tap on the image finishes the activity.
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(
                    R.layout.full_gif_show, null);

            final PhotoDraweeView gif_coverUrl_play = (PhotoDraweeView) view.findViewById(R.id.gif_coverUrl_play);

            // With an empty path the inflated view is returned with no controller or listeners
            // attached.
            if (!TextUtils.isEmpty(imgPath)) {
                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();

                if (!StringUtils.isEmpty(imgPath)) {
                    controller.setUri(Uri.parse(imgPath));
                }
                controller.setAutoPlayAnimations(true); //设置加载图片完成后直接播放

                // Hands the view's current controller to the builder so Fresco can reuse it
                // instead of building from scratch.
                controller.setOldController(gif_coverUrl_play.getController());
                controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        // When Fresco gives no image info, the view keeps its default proportions.
                        if (imageInfo == null) {
                            return;
                        }
                        //更新图片比例
                        gif_coverUrl_play.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                });
                gif_coverUrl_play.setOnPhotoTapListener(new OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        finish();

                    }
                });
                gif_coverUrl_play.setController(controller.build());
            }
            return view;
        }


        /**
         * Changes only the width and needs a view that already has layout params, because
         * getLayoutParams is used as is.
         */
        private void setViewSizeX(View v, int size) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.width = size;
            v.setLayoutParams(lp);
        }

        /**
         * Same as setViewSizeX but for the height.
         */
        private void setViewSizeY(View v, int size) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = size;
            v.setLayoutParams(lp);
        }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so back, both volume keys and all other keys are consumed
        // here; keys other than these three do nothing.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            // The AudioManager is fetched on the first key press that is not back and reused
            // afterwards.
            if (am == null) {
                am = (AudioManager) getSystemService(AUDIO_SERVICE);
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Adjust the volume on our stream
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamVolume(AudioManager.STREAM_MUSIC), 5);
                    adjustMediaVolume();
                    break;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // Adjust the volume on our stream
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamVolume(AudioManager.STREAM_MUSIC), 5);
                    adjustMediaVolume();
                    break;

                default:
                    break;
            }
        }
        return true;
    }

    private AudioManager am;

    private void adjustMediaVolume() {
        // YPlayer provides a MediaPlayer that is shared, not owned by this activity, and the raw
        // music-stream index read below is passed to it as both left and right volume.
        MediaPlayer mediaPlayer = YPlayer.getMediaPlayer();

        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        L.d("volume"," volume : " + volume);

        mediaPlayer.setVolume(volume,volume);

    }

    /**
     * Creates one page per dynamics entry; each page's root view is also the key object that
     * isViewFromObject compares.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return dynamics.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            final QueryDynamic dynamic = dynamics.get(position);

            // 图片url
            String path = dynamic.getCoverUrl();

            int screenWidth = DisplayUtils.getScreenWidth(DetailImageActivity.this);
            // Height the image would have when scaled to the screen width, in integer math.
            // Example on a 1080 px screen: 1000x5000 gives 5400 and uses XImageView, while
            // 1000x1500 gives 1620 and uses PhotoDraweeView.
            int heightS = dynamic.getHeight()*screenWidth/dynamic.getWidth();
            View layout;
            // 根据屏幕宽度判断是用特别长图控件还是默认控件
            if (heightS > 2048) {
                //特别长图
                L.d(dynamic.getCoverUrl());
                layout = View.inflate(DetailImageActivity.this,
                        R.layout.detail_image_item_ximageview, null);
                final XImageView xImageView = (XImageView) layout.findViewById(R.id.imagview_x);
                final ImageView loading = (ImageView) layout.findViewById(R.id.pic_loading);
                showLoading(loading);

                // Drops any query string before loading, e.g. ".../a.jpg?w=100" becomes
                // ".../a.jpg", so the loader fetches the bare URL.
                int index = dynamic.getCoverUrl().indexOf("?");
                String resPath;
                if (index != -1) {
                    resPath = dynamic.getCoverUrl().substring(0, index);
                } else {
                    resPath = dynamic.getCoverUrl();
                }

                xImageView.setDoubleTapScaleType(XImageView.TYPE_FIT.FIT_VIEW);
                // 加载网址
                AsyncImageLoader oAsyncImageLoader = new AsyncImageLoader(getApplicationContext());
                oAsyncImageLoader.setCache2File(true);
                oAsyncImageLoader.setCachedDir(getCacheDir().getAbsolutePath());
                oAsyncImageLoader.downloadImage(resPath, true, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                        /**
                         * 获取图片后，再次进行设置
                         */
                        if (bitmap != null) {
                            // The spinner stops only when a bitmap arrives; on a null bitmap it
                            // keeps running.
                            xImageView.setImage(bitmap, true);
                            // A rescale to fit the view is queued 200 ms after the image is set.
                            xImageView.postDelayed(new Runnable() {
                                public void run() {
                                    xImageView.scaleToMaxFitView(0, 0, true, 100);
                                }
                            }, 200);
                            hideLoading(loading);
                        }
                    }
                });
                // Only the long press does anything; returning false from onDoubleTapped leaves
                // double-tap handling to XImageView.
                xImageView.setActionListener(new XImageView.OnActionListener() {
                    @Override
                    public void onSingleTapped(XImageView view, MotionEvent e, boolean inImageArea) {
                    }

                    @Override
                    public void onSetImageStart(XImageView view) {
                    }

                    @Override
                    public void onSetImageFinished(XImageView view, boolean success, Rect viewport) {
                    }

                    @Override
                    public boolean onDoubleTapped(XImageView view, MotionEvent e) {

                        return false;
                    }

                    @Override
                    public void onLongPressed(XImageView view, MotionEvent e) {
                        //长按弹出保存图片窗口
                        showDownloadDialog(dynamic);
                    }
                });

                try {
                    // Failures while adding the page are printed and ignored, and the layout is
                    // still returned.
                    container.addView(layout, ViewPager.LayoutParams.FILL_PARENT, ViewPager.LayoutParams.FILL_PARENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else{
                layout = View.inflate(DetailImageActivity.this,
                        R.layout.detail_image_item_photodraweeview, null);
                final PhotoDraweeView gif_coverUrl_play = (PhotoDraweeView) layout.findViewById(R.id.photoDraweeView);
                final ImageView loading = (ImageView) layout.findViewById(R.id.pic_loading);
                showLoading(loading);
                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
                if (!StringUtils.isEmpty(path)) {
                    controller.setUri(Uri.parse(path));
                }

                controller.setAutoPlayAnimations(true); //设置加载图片完成后直接播放

                controller.setOldController(gif_coverUrl_play.getController());
                // The spinner stops once Fresco delivers the final image with its info; the
                // image's own dimensions then set the view's proportions.
                controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        if (imageInfo == null) {
                            return;
                        }
                        hideLoading(loading);
                        //更新图片比例
                        gif_coverUrl_play.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                });
                gif_coverUrl_play.setController(controller.build());
                // A tap on the photo or anywhere else in the view closes the activity.
                gif_coverUrl_play.setOnPhotoTapListener(new OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        finish();

                    }
                });

                gif_coverUrl_play.setOnViewTapListener(new OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        finish();
                    }
                });

                gif_coverUrl_play.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returns false, so the long click is not marked consumed.
                        showDownloadDialog(dynamic);
                        return false;
                    }
                });
                try {
                    container.addView(layout, ViewPager.LayoutParams.FILL_PARENT, ViewPager.LayoutParams.FILL_PARENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The returned page root is the object later given back to destroyItem and
            // isViewFromObject.
            return layout;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages beyond the offscreen limit are removed from the container here.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private void showLoading(final ImageView loading) {
            // Posting to the view runs the animation change on the UI thread's message queue.
            loading.post(new Runnable() {
                             @Override
                             public void run() {
                                 ToolUtils.startAnimation(loading);
                             }
                         }
            );
        }
        private void hideLoading(final ImageView loading){
            loading.post(new Runnable() {
                             @Override
                             public void run() {
                                 ToolUtils.stopAnimation(loading);
                             }
                         }
            );
        }
    }

    /**
     * 显示保存对话框
     */
    private void showDownloadDialog(final QueryDynamic dynamic) {
        // The negative button, labelled "OK", starts the save; the positive button, labelled
        // "Cancel", only closes the dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(DetailImageActivity.this);
        builder.setMessage("保存图片？");
        builder.setNegativeButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        downloadImageFile(dynamic);
                        dialog.cancel();
                    }
                });
        builder.setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
    /**
     * Strips any query string, e.g. ".../b.gif?x=1" becomes ".../b.gif", then downloads on a new
     * thread so the UI thread is not blocked by network work.
     */
    private void downloadImageFile(QueryDynamic dynamic) {
        String url = dynamic.getCoverUrl();

        String s;
        if (url.indexOf("?") == -1) {
            s = url;
        } else {
            s = dynamic.getCoverUrl().substring(0, url.indexOf("?"));
        }

        // The type is captured here so the background thread can pick the file suffix.
        final int type = dynamic.getDynamicType(); 
        final  String imgUrl = s;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without a network connection nothing is saved and no message is shown.
                    if(DeviceUtils.CheckNetwork(DetailImageActivity.this)){
                        getNetWorkBitmap(imgUrl, type);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Saves into FileUtil.SAVE_REAL_PATH under a name made of the current time in milliseconds
     * plus ".gif" for type 4 or ".jpg" otherwise. handler is passed along so FileUtil can send
     * back its result.
     */
    public void getNetWorkBitmap(String urlString, int type) {
        try {
            String realFilePath = FileUtil.SAVE_REAL_PATH;
            String fileName;
            String suffix;
            if (type == 4){
                suffix = ".gif";
            } else{
                suffix = ".jpg";
            }
            fileName = new Date().getTime() + suffix;

            FileUtil.saveFile(urlString, realFilePath, fileName, this, handler);
        } catch (Exception e) {
            L.d(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Shows the "saved" toast for messages with what 0; other codes are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    ToastUtil.show(DetailImageActivity.this,"保存成功");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the video when the screen leaves the foreground; image mode has no player, so
        // this does nothing there.
        pauseMediaPlayer();
    }

    public void pauseMediaPlayer() {
        if (mediaPlayView != null && mediaPlayView.isPlay()) {
            mediaPlayView.pauseMediaPlayer();
        }
    }
    @Override
    public void finish() {
        super.finish();
        // Turns off the exit transition animation.
        overridePendingTransition(0,0);
        if (mediaPlayView != null) {
            // Only playback that is still running reports its position, tagged with the exit
            // action string, so an EventBus subscriber can resume from there.
            if (mediaPlayView.isPlay()) {
                MediaPosition mediaPosition = new MediaPosition();
                mediaPosition.setAction("full_sceen_video_quit");    // 退出全屏视频
                mediaPosition.setPosition(mediaPlayView.getCurrentPosition());
                EventBus.getDefault().post(mediaPosition);

            }
            L.d("video"," detail image activity finish");
            // The player is stopped whenever one exists, after the position has been read.
            mediaPlayView.stopMediaPlayer();
        }
    }
}
