/*
 * Prepares media views for the detail page. For a video it wires the player's play and full-screen
 * buttons, resizes portrait videos, and sets a thumbnail taken from the video URL. For a picture
 * it sizes the view, loads a still image through Glide or a GIF through DisplayUtils, and opens
 * DetailImageActivity on tap. playPosition is the only state shared across calls and records the
 * position of the last video whose play button was pressed.
 */
package com.lordenix.android.activities.fragments.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.activities.DetailImageActivity;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.media.BaseMediaPlayView;
import com.lordenix.android.media.MediaPlayViewNormal;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.widgets.RoundedCornersTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 主要用于处理详情页加载时的一些图片和监听事件，
 */
public class DetailContentManager {

    private Context context;
    public DetailContentManager(Context context) {
        this.context = context;
    }

    /**
     * Values compared with MediaItem.getType() in getImageView; TYPE_VIDEO has no case there.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_GIF = 4;

    /**
     * -1 until a play button wired by getVideoView is pressed; it is public and also returned by
     * getPlayPosition.
     */
    public int playPosition = -1;

    public int getPlayPosition() {
        return playPosition;
    }

    /**
     * 获取封装好的 mediaPlayView
     * @param mediaItem
     * @return
     */
    public MediaPlayViewNormal getVideoView(final MediaPlayViewNormal mediaPlayView,
                                            final MediaItem mediaItem, final int position) {
        //播放按钮播放视频
        mediaPlayView.setPlayListener(new BaseMediaPlayView.PlayClickListener() {
            @Override
            public void afterPlayClick() {
                // The thumbnail overlays the player, so it is hidden before playback starts, and
                // the position is stored after playVideo is called.
                getMediaPlayThumbIv(mediaPlayView).setVisibility(View.GONE);
                mediaPlayView.playVideo(mediaItem.getUrl());
                playPosition = position;
            }

            @Override
            public void afterFullScreenClick(int playPosition) {
                // The playPosition used here is the callback's argument, which shadows the field,
                // so the intent carries the position the player reports; the inline player is
                // stopped before the jump.
                if (null != mediaPlayView) mediaPlayView.stopMediaPlayer();
                Intent it = new Intent();
                it.setAction("full_screen_play_video");
                it.putExtra("play_position", playPosition);
                it.putExtra("media_item", mediaItem);
                GoPageUtil.jumpToActivity(context, DetailImageActivity.class, it);
                pauseMediaPlayerOutofScreen(mediaPlayView);
            }
        });

        int videoWidth = mediaItem.getWidth();
        int videoHeight = mediaItem.getHeight();

        //考虑当高宽有为0的情况，给予默认值
        if(videoWidth == 0 || videoHeight == 0) {
            // The fallback is wider than tall (1040dp by 200dp), so a video without dimensions
            // skips the portrait branch and keeps its current layout height.
            videoWidth = DisplayUtils.dip2px(context, 1040);
            videoHeight = DisplayUtils.dip2px(context, 200);
        }
        //如果是竖屏的视频，那么按照比例设置高度
        if(videoWidth <= videoHeight && videoWidth > 0) {
            // Only portrait or square videos are resized: the width budget is the screen width
            // less 20dp and the player works out the matching height; the cast requires the player
            // to sit in a LinearLayout.
            LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams)mediaPlayView.getLayoutParams();
            int screenHeight = DisplayUtils.getScreenHeight(context);
            int screenWidth = DisplayUtils.getScreenWidth(context);
            int needWidth = screenWidth - DisplayUtils.dip2px(context, 20);
            L.d("screenHeight: " + screenHeight);
            int videoScreenHeight = mediaPlayView.getPoVideoScreenHeight(needWidth, videoWidth, videoHeight);
            L.d("videoScreenHeight: " + videoScreenHeight);
            int needHeight = screenHeight - DisplayUtils.dip2px(context, 200);
            L.d("needHeight: " + needHeight);
                labelParams.height = videoScreenHeight;

            mediaPlayView.setLayoutParams(labelParams);
        }
        // Set for every video regardless of orientation, from a frame URL that
        // StringUtils.getVideoFrame builds out of the video URL.
        getMediaPlayThumbIv(mediaPlayView).setImageURI(Uri.parse(StringUtils.getVideoFrame(mediaItem.getUrl())));
        return mediaPlayView;
    }

    private SimpleDraweeView getMediaPlayThumbIv(MediaPlayViewNormal mpv) {
        // Looked up inside the player's own layout on each call rather than cached.
        SimpleDraweeView thumbIv = (SimpleDraweeView)mpv.findViewById(R.id.player_thumbil_iv);
        return thumbIv;
    }

    /**
     * 当播放item滑动出屏幕或者跳转页面时应该停止播放
     */
    public void pauseMediaPlayerOutofScreen(MediaPlayViewNormal mediaPlayView) {
        // Pausing only when isPlay() is true makes a null view or a repeated call a no-op.
        if (null != mediaPlayView && mediaPlayView.isPlay()) {
            mediaPlayView.pauseMediaPlayerOutofScreen();
        }
    }

    /**
     * 根据需要获取不同类型的图片视图
     * @param dynamic_picture
     * @param mediaItem
     * @return 地址为空时返回 null
     */
    public SimpleDraweeView getImageView(SimpleDraweeView dynamic_picture,
                                            int width, int height, final MediaItem mediaItem) {
        int w = width;
        int h = height;
        int picWidth = mediaItem.getWidth();
        int picHeight = mediaItem.getHeight();
        int roundSize = 4;

        // Scales height to the given width keeping aspect: width 600 with a 300x450 picture gives
        // h = 450*600/300 = 900; a picture under 100px wide keeps its own size (80x120 stays
        // 80x120); under 350px wide uses corner radius 3 instead of 4.
        if (picWidth != 0 && picHeight != 0) {
            h = picHeight * w / picWidth;
            if (picWidth < 100) {
                w = picWidth;
                h = picHeight;
            }

            if (picWidth < 350) {
                roundSize = 3;
            }
        } else {
            // Without known dimensions the passed size is kept, and picHeight takes the target
            // height so the long-image test below uses it.
            picHeight = h;
        }
        // Sized before the URL check, so the passed view gets these params even when null is
        // returned; its parent must accept LinearLayout.LayoutParams.
        dynamic_picture.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        String url = mediaItem.getUrl();
        if (TextUtils.isEmpty(url)) {
            dynamic_picture = null;
        } else {

            switch (mediaItem.getType()){
                case TYPE_IMAGE:
                    if(picHeight > 2048) {  //长图直接加载原图
                        url = StringUtils.getPicHttpUrl(url);
                    } else {
                        // Otherwise the URL is formatted for the w by h target, and Glide
                        // overrides to the same size, center-crops and rounds the corners.
                        url = StringUtils.getFormattedPicUrl2W(url, w, h);
                    }
                    Glide.with(YXQApplication.getInstance())
                            .load(url)
                            .placeholder(ToolUtils.getColorBg())
                            .override(w, h)
                            .centerCrop()
                            .bitmapTransform(new RoundedCornersTransformation(YXQApplication.getInstance(),
                                    roundSize, 0))
                            .crossFade()
                            .into(dynamic_picture);

                    break;
                case TYPE_GIF:
                    // GIFs always load the full URL and are handed to DisplayUtils to autoplay at
                    // w by h.
                    url = StringUtils.getPicHttpUrl(url);
                    DisplayUtils.setAutoPlayDraweeView(url, w, h, dynamic_picture);
                    break;
            }


            // Attached for every non-empty URL, including types the switch does not load; a tap
            // shows this single item in DetailImageActivity at index 0 with type 1.
            dynamic_picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<MediaItem> datas = new ArrayList<MediaItem>();
                    datas.add(mediaItem);
                    Intent intent = new Intent(context, DetailImageActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("index", 0);
                    intent.putExtra("data", (Serializable)datas);
                    context.startActivity(intent);

                }
            });
        }
        return dynamic_picture;
    }
}
