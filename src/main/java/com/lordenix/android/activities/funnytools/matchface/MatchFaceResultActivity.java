/*
 * Shows the result of a face match: the user's photo from a local file path, the matched hero's
 * picture from a URL, the hero name and a similarity percentage, all read from the launching
 * Intent's extras. onCreate binds the views before init reads the extras, because init writes
 * straight into those views. The share button opens a GjShareDialog that reports the chosen target
 * through the handler. The handler's message code selects a platform in getShareId, which passes
 * the fixed title and content and the passed-in share URL to DetailActionManager. Results from
 * share apps return through onActivityResult and are forwarded to the share SDK.
 */
package com.lordenix.android.activities.funnytools.matchface;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.activities.fragments.detail.DetailActionManager;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.widgets.GjShareDialog;
import com.lordenix.android.widgets.RotateTextView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MatchFaceResultActivity extends BaseActivity implements View.OnClickListener {

    private final String MATCH_ERROR = "匹配失败，请稍后重试";
    protected Context mContext;
    private SimpleDraweeView matchImg;
    private SimpleDraweeView headImg;
    private RotateTextView matchRate;
    private Button doShare;
    private ImageButton doBack;
    protected TextView titleTv;
    protected TextView heroNameTv;
    private DetailActionManager detailActionManager;
    private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;
    private String share_title = "66英雄脸";
    private String share_Content = "快来看看我最像LOL中的哪个英雄";
    private String share_urlImage = "";
    private String mShare_thumb = "";
    private String heroUrl;
    private String mShardUrl;
    private String heroName;
    /**
     * Match percentage from the "similarity" extra; it stays 0 when the extra is absent, because
     * getInt defaults to 0.
     */
    private int similarity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so mContext is already set for the rest of creation;
        // getShareId uses it for the network check and the toast.
        mContext = this;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mathface_result);
        setImmerseLayout();
        // Views must be found before init, which sets text and images on them; swapping these two
        // calls would dereference fields that are still null.
        findViewById();
        init();
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String imgPath = bundle.getString("img");
            heroUrl = bundle.getString("heroUrl");
            mShardUrl = bundle.getString("shareUrl");
            heroName = bundle.getString("heroName");
            heroNameTv.setText(StringUtils.noNull(heroName));
            similarity = bundle.getInt("similarity");
            // Padded with spaces for display, so a similarity of 87 shows as "  87% ".
            matchRate.setText("  " + similarity + "% ");
            if (!StringUtils.isEmpty(imgPath)) {
                InputStream fis = null;
                try {
                    // Opening a stream only confirms that the file can be read. A missing path
                    // throws FileNotFoundException, which skips setImageURI and leaves headImg
                    // without an image. The stream is closed in finally either way.
                    fis = new FileInputStream(new File(imgPath));
                    if (fis != null) {
                        Uri uri = Uri.fromFile(new File(imgPath));
                        headImg.setImageURI(uri);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // This sits outside the bundle check, so the hero image is set whether or not extras were
        // present.
        Uri uri = Uri.parse(StringUtils.getFormattedPicUrl(heroUrl));
        matchImg.setImageURI(uri);
        // The dialog gets this activity's handler, so the choice made in the dialog arrives in
        // handleMessage. showShareDialog builds a dialog only if this field is still null.
        sDialog = new GjShareDialog(this, handler);
        setShareContent();
    }

    private void setShareContent() {
        detailActionManager = new DetailActionManager(this);
    }

    private String getPhotoFileName() {
        // num grows on every call, so names made within the same millisecond still differ; the
        // first call, with num at 0, yields 66_1_ followed by the current time in milliseconds and
        // .jpg.
        num += 1;
        return "66_" + num + "_" + System.currentTimeMillis() + ".jpg";
    }

    private void findViewById() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("66英雄脸");
        titleTv.setOnClickListener(this);
        doBack = (ImageButton) findViewById(R.id.doBack);
        doBack.setOnClickListener(this);
        doShare = (Button) findViewById(R.id.doShare);
        doShare.setOnClickListener(this);
        headImg = (SimpleDraweeView) findViewById(R.id.headImg);
        headImg.setOnClickListener(this);
        matchImg = (SimpleDraweeView) findViewById(R.id.matchImg);
        matchRate = (RotateTextView) findViewById(R.id.matchRate);
        heroNameTv = (TextView) findViewById(R.id.heroNameTv);
    }

    public void scanFileToPhotoAlbum(String mCurrentPhotoPath) {
        // Asks the media scanner to index the given path so the file appears in the gallery; the
        // completion callback only logs the scanned path.
        MediaScannerConnection.scanFile(this,
                new String[]{mCurrentPhotoPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("TAG", "Finished scanning " + path);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen and returns true so the event is not passed on; every
        // other key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doShare:
                showShareDialog();
                break;
            case R.id.titleTv:
            // Tapping the title does the same as the back button.
            case R.id.doBack:
                finish();
                break;
            default:
                break;
        }
    }

    protected void getShareId(int flag) {
        // Without a network connection only a toast is shown and no share is attempted.
        if (DeviceUtils.CheckNetwork(mContext)) {
            switch (flag) {
                case 1001:// 微信朋友圈
                    // Every case sends the same title, image, thumbnail, content and share URL;
                    // only the SHARE_MEDIA target differs. Codes outside 1001 to 1005 do nothing.
                    detailActionManager.shareGo(1,
                            SHARE_MEDIA.WEIXIN_CIRCLE, share_title,
                            share_urlImage, mShare_thumb, share_Content, mShardUrl);
                    break;
                case 1002: // 微信好友
                    L.i("分享到 微信好友");
                    detailActionManager.shareGo(1,
                            SHARE_MEDIA.WEIXIN, share_title, share_urlImage,
                            mShare_thumb, share_Content, mShardUrl);
                    break;
                case 1003: // 新浪微博
                    L.i("分享到 新浪微博");
                    detailActionManager.shareGo(1, SHARE_MEDIA.SINA,
                            share_title, share_urlImage, mShare_thumb,
                            share_Content, mShardUrl);
                    break;
                case 1004: // QQ空间
                    L.i("分享到 QQ空间");
                    detailActionManager.shareGo(1, SHARE_MEDIA.QZONE,
                            share_title, share_urlImage, mShare_thumb,
                            share_Content, mShardUrl);
                    break;
                case 1005: // QQ好友
                    L.i("分享到 QQ好友");
                    detailActionManager.shareGo(1, SHARE_MEDIA.QQ, share_title,
                            share_urlImage, mShare_thumb, share_Content,
                            mShardUrl);
                    break;
                default:
                    break;
            }
        } else {
            ToastUtil.show(mContext, "网络处于断开状态，请连接");
        }
    }

    /**
     * 分享到..
     */
    GjShareDialog sDialog;

    /**
     * Receives the dialog's selection: msg.what is stored in currentShareMsg and passed to
     * getShareId as the flag.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            currentShareMsg = msg.what;
            getShareId(msg.what);
        }
    };
    int currentShareMsg = 0;

    private void showShareDialog() {
        if (sDialog == null) {
            sDialog = new GjShareDialog(this, handler);
        }
        // A dialog that is already open is dismissed and shown again rather than left as it is.
        if (sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog.show();
        // The size is set on the window after show(), using the px_576 width and px_726 height
        // dimensions truncated to whole pixels.
        sDialog.getWindow().setLayout(
                (int) getResources().getDimension(R.dimen.px_576),
                (int) getResources().getDimension(R.dimen.px_726));
    }

    private void disShareDialog() {

        // Both null and showing are checked, so calling this before the dialog exists, or while it
        // is hidden, does nothing.
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
    }

    private int num = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /** attention to this below ,must add this **/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
