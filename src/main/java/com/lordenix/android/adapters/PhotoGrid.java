/*
 * Shared static layout metrics and helpers for building image thumbnails inside RelativeLayouts.
 * init computes cell sizes and GIF-icon offsets once, from a given area and dimension resources.
 * The size-param methods, the create...View factories and the URL helpers all read those statics,
 * so they see zeros until init has run. The URL helpers choose a video frame, crop, WebP or
 * thumbnail URL from a MediaItem, and the icon helpers overlay an image at the top-left of a view
 * with a given id.
 */
package com.lordenix.android.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.models.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class PhotoGrid {

    /**
     * Set by init, and a value of zero is what init checks to decide whether it still has to run.
     */
    static int divider = 0;
    static int width1 = 0;
    static int height1 = 0;
    static int width2 = 0;
    static int height2 = 0;
    static int LONG_HEIGHT_PHOTO = 0;

    static  int GIF_LEFT_MARGIN = 0;
    static  int GIF_TOP_MARGIN = 0;
    static  int GIF_REVIEW_LEFT_MARGIN = 0;
    static  int GIF_REVIEW_TOP_MARGIN = 0;

    public static void init(int topic_list_photo_width , int topic_list_photo_height){
        // Computes only on the first call, so later calls with other sizes change nothing. If the
        // divider dimension resolved to 0, the block would run again on each call.
        if(divider == 0){
            divider = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.topic_list_photo_divider);
            // Integer division rounds down. For example, width 300 and divider 8 give (300-16)/2 =
            // 142, and height 200 gives height2 = (200-16)/2 = 92.
            width1 = (topic_list_photo_width - divider * 2)/2;
            height1 = topic_list_photo_height;
            width2 = (topic_list_photo_width - divider * 2)/2;
            height2 = (topic_list_photo_height - divider * 2)/2;

            LONG_HEIGHT_PHOTO = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.topic_list_long_height_photo);

            GIF_LEFT_MARGIN = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.topic_list_gif_left_margin);
            GIF_TOP_MARGIN = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.topic_list_gif_top_margin);

            GIF_REVIEW_LEFT_MARGIN = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.review_list_gif_left_margin);
            GIF_REVIEW_TOP_MARGIN = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.review_list_gif_top_margin);
        }
    }

    /**
     * Returns a new list of the first size items when full is longer. Otherwise it returns full
     * itself, not a copy.
     */
    public static List<MediaItem> subListMedias(List<MediaItem> full, int size) {
        List<MediaItem> ids;
        if (full.size() > size) {
            ids = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                ids.add(full.get(i));
            }
        } else {
            ids = full;
        }
        return ids;
    }

    public static String getFormattedImageUrl(MediaItem mediaItem, ViewGroup.LayoutParams params) {
        String url;
        int type = mediaItem.getType();
        // Types 2 and 4 always use the video frame URL.
        if (type == 2 || type == 4) {
            url = mediaItem.getVideoFrame();
        } else {
            // A stored crop with both sides non-zero takes priority over the size-based choices.
            if (mediaItem.getCropHeight() != 0 && mediaItem.getCropWidth() != 0) {
                url = mediaItem.getCrop(mediaItem.getStartX(), mediaItem.getStartY(), mediaItem.getCropWidth(), mediaItem.getCropHeight());
            } else if (mediaItem.getHeight() > LONG_HEIGHT_PHOTO) {
                url = mediaItem.getCrop(0, 0, mediaItem.getWidth(), mediaItem.getWidth() * params.height / params.width);
            } else {
                // Other images get a WebP sized to the view.
                url = mediaItem.getWebP(params.width, params.height);
            }
        }
        return url;
    }

    /**
     * Works like getFormattedImageUrl but ignores any stored crop, and for normal heights it asks
     * for a thumbnail instead of a WebP.
     */
    public static String getFormattedCommentImageUrl(MediaItem mediaItem, ViewGroup.LayoutParams params) {
        String url;
        int type = mediaItem.getType();
        if (type == 2 || type == 4) {
            url = mediaItem.getVideoFrame();
        } else {
            if (mediaItem.getHeight() > LONG_HEIGHT_PHOTO) {
                url = mediaItem.getCrop(0, 0, mediaItem.getWidth(), mediaItem.getWidth() * params.height / params.width);
            } else {
                url = mediaItem.getThumbnail(params.width, params.height);
            }
        }
        return url;
    }

    public static ImageView createGifIcon(Context context,int rID){
        ImageView gif = new ImageView(context);
        gif.setBackgroundResource(R.mipmap.home_gif_icon);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The icon is aligned to the top-left of the view whose id is rID and then offset by the
        // margins. That view must be a sibling in the same RelativeLayout.
        lp.addRule(RelativeLayout.ALIGN_TOP,rID);
        lp.addRule(RelativeLayout.ALIGN_LEFT,rID);
        lp.setMargins(GIF_LEFT_MARGIN,GIF_TOP_MARGIN,0,0);
        gif.setLayoutParams(lp);

        return gif;

    }

    /**
     * Same placement as createGifIcon, but with the review icon and the review offsets from init.
     */
    public static ImageView createReviewGifIcon(Context context,int rID){
        ImageView gif = new ImageView(context);
        gif.setBackgroundResource(R.mipmap.xq_pinglun_gif_icon);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_TOP,rID);
        lp.addRule(RelativeLayout.ALIGN_LEFT,rID);
        lp.setMargins(GIF_REVIEW_LEFT_MARGIN, GIF_REVIEW_TOP_MARGIN, 0, 0);
        gif.setLayoutParams(lp);

        return gif;
    }

    public static void setImageViewMargin(SimpleDraweeView imageView ,int left,int top,int right,int bottom){
        // The cast requires the view to already hold RelativeLayout params.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        lp.setMargins(left,top,right,bottom);
        imageView.setLayoutParams(lp);
    }

    public static SimpleDraweeView createFullSizeView(Context context){
        SimpleDraweeView imageView = new SimpleDraweeView(context);
        imageView.setLayoutParams(PhotoGrid.getFullParams());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        PhotoGrid.setRoundCorner(imageView);
        return imageView;
    }

    public static SimpleDraweeView createHalfSizeView2(Context context){
        SimpleDraweeView imageView = new SimpleDraweeView(context);
        imageView.setLayoutParams(PhotoGrid.getHalfSizeParams());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        PhotoGrid.setRoundCorner(imageView);
        return imageView;
    }

    public static SimpleDraweeView createOneQuarterSizeView(Context context){
        SimpleDraweeView imageView = new SimpleDraweeView(context);
        imageView.setLayoutParams(PhotoGrid.getQuarterParams());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        PhotoGrid.setRoundCorner(imageView);
        return imageView;
    }

    public static RelativeLayout.LayoutParams getFullParams(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        return params;
    }

    public static RelativeLayout.LayoutParams getHalfSizeParams(){
        // A width1 x height1 cell with divider margins on the left and right only.
        RelativeLayout.LayoutParams params1 =  new RelativeLayout.LayoutParams(width1, height1);
        params1.setMargins(divider, 0, divider, 0);
        return params1;
    }

    public static RelativeLayout.LayoutParams getQuarterParams(){
        // A width2 x height2 cell with the divider margin on every side.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width2, height2);
        params2.setMargins(divider, divider, divider, divider);
        return params2;
    }

    public static void setRoundCorner(SimpleDraweeView imageView){
        // Applies a corner radius of 4 through the view's Fresco hierarchy.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(4f);
        imageView.getHierarchy().setRoundingParams(roundingParams);
    }

}
