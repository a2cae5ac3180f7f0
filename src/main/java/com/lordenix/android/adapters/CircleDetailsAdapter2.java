/*
 * Binds a list of TopicDynamicEntity items to a RecyclerView. Items of entity type 8 become
 * promotion cards with an app download button; every other item becomes a post with avatar,
 * caption, a grid of up to four thumbnails, like and comment counters, and inline video playback.
 * onCreateViewHolder picks ProViewHolder or VideoViewHolder from getItemViewType, and
 * onBindViewHolder routes to initPromotion or initData; initData calls initMedia, which builds the
 * grid through setPhotoGrid2 and setDisplayAction. Grid and video sizes are static fields computed
 * once per process from the constructor, so every adapter instance shares them. Playback is driven
 * from outside through VideoViewHolder's PlayableViewHolder methods, which put a new
 * ScalableVideoView into the row's frame, overlay loading and duration masks, and report taps to
 * the IClickItem set with setIClickItem.
 */
package com.lordenix.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.Download.DownloadThread;
import com.lordenix.android.R;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.cache.DoLikeCache;
import com.lordenix.android.media.MediaUtils;
import com.lordenix.android.media.PlayableViewHolder;
import com.lordenix.android.media.VideoDownloader;
import com.lordenix.android.media.scalablevideoview.ScalableType;
import com.lordenix.android.media.scalablevideoview.ScalableVideoView;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.SettingUtils;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.RatingStar;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Adapter over a list owned by the caller. Positions handed to initPromotion and initData index
 * that list directly, while holder click handlers first subtract headerSize from the adapter
 * position.
 */
public class CircleDetailsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type returned for any item whose entity type is not 8, including a null item.
     */
    private static final int TYPE_NORMAL = 1;
    /**
     * View type for entities whose getEntityType() is 8; these rows use ProViewHolder and the
     * promotion layout.
     */
    private static final int TYPE_PROMOTION = 2;

    /**
     * The reference is stored as given, so later changes to the caller's list show up on the next
     * bind; null is treated as an empty list.
     */
    private List<? extends TopicDynamicEntity> mDynamicEntities;
    private Activity mActivity;
    /**
     * Number of rows placed before this list in the RecyclerView. Holders subtract it from
     * getAdapterPosition() to find their entity, e.g. with headerSize 1 adapter position 3 maps to
     * item 2.
     */
    private int headerSize = 0;
    /**
     * Receives all user taps; each call site checks it for null, so taps made before setIClickItem
     * are dropped.
     */
    private IClickItem mIClickItem;

    /**
     * Static and written only while still 0 by calPhotoGridLayoutParams, so the first adapter's
     * screen-derived width is reused by every later instance.
     */
    static int topic_list_photo_width = 0;
    static int topic_list_photo_height = 0;
    /**
     * Height used, together with topic_list_photo_width, to request the promotion poster image.
     */
    static int topic_list_promotion_height = 0;
    /**
     * Shared by every VideoViewHolder of this adapter because the holders are inner classes, so
     * removeCallbacksAndMessages(null) in pauseVideo or stopVideo clears runnables posted by all
     * of them.
     */
    Handler mHandler = new Handler();
    /**
     * Lower bound applied by resetFrameLayoutHeight; equal to topic_list_photo_height.
     */
    static int video_default_height = 0;
    /**
     * Upper bound applied by resetFrameLayoutHeight, and the height of a single portrait video
     * thumbnail: three quarters of the photo width.
     */
    static int video_scaled_height = 0;
    /**
     * Static, so once the user accepts playback on a non-Wi-Fi mask in any holder, later holders
     * skip the mask and wait for a tap on video_sign instead.
     */
    static boolean is_none_wifi_toasted = false;
    /**
     * A positive value selects the member home layout and its timeline lines; -1 keeps the normal
     * post layout.
     */
    private int mQueryMemberId = -1;

    /**
     * Sizes must exist before the first bind, so the grid dimensions are computed here from the
     * activity's screen width.
     */
    public CircleDetailsAdapter2(Activity activity, List<? extends TopicDynamicEntity> dynamicEntities) {
        this.mDynamicEntities = dynamicEntities;
        this.mActivity = activity;

        calPhotoGridLayoutParams(getDiscriptionWidth());
    }

    public CircleDetailsAdapter2(Activity activity, List<? extends TopicDynamicEntity> dynamicEntities, int mQueryMemberId) {
        this.mDynamicEntities = dynamicEntities;
        this.mActivity = activity;
        this.mQueryMemberId = mQueryMemberId;

        calPhotoGridLayoutParams(getDiscriptionWidth());
    }

    /**
     * Must equal the number of rows in front of this adapter's items, or holder taps and video
     * lookups resolve to the wrong entity.
     */
    public void setHeaderSize(int headerSize) {
        this.headerSize = headerSize;
    }


    /**
     * Payloads are ignored; RecyclerView's default implementation forwards to the two-argument
     * onBindViewHolder, so a partial update rebinds the whole row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return (mDynamicEntities == null) ? 0 : mDynamicEntities.size();
    }

    /**
     * Returns null instead of throwing for a negative index, one past the end, or any index on an
     * empty list; e.g. a size of 3 accepts only 0 to 2. Holder callers pass getAdapterPosition() -
     * headerSize, which is negative while the holder has no position.
     */
    public TopicDynamicEntity getItem(int position) {
        return (position < 0 || position > getItemCount() - 1 || getItemCount() == 0) ? null : mDynamicEntities.get(position);
    }

    /**
     * Ids equal positions, so an item's id changes whenever items are inserted or removed ahead of
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder;

        // The layout follows the view type; for normal rows mQueryMemberId additionally chooses
        // between the post layout and the member home layout.
        if (viewType == TYPE_PROMOTION) {
            int layoutRId = R.layout.recyclerview_circle_details2_promotion;
            final View convertView = View.inflate(viewGroup.getContext(), layoutRId, null);
            holder = new ProViewHolder(convertView);

        } else {
            int layoutRId = R.layout.recyclerview_circle_details2;

            //Use the member home layout when querying a member's dynamics.
            if (mQueryMemberId > 0) {
                layoutRId = R.layout.recyclerview_userhome_dynamic;
            }

            final View convertView = View.inflate(viewGroup.getContext(), layoutRId, null);
            holder = new VideoViewHolder(convertView, viewType);
        }

        return holder;
    }

    /**
     * Dispatches on the holder class rather than the view type; a holder of any other class is
     * left unbound.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof ProViewHolder) {
            initPromotion((ProViewHolder) viewHolder, position);

        } else if (viewHolder instanceof VideoViewHolder) {
            initData((VideoViewHolder) viewHolder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null item from getItem, e.g. for an out-of-range position, falls through to
        // TYPE_NORMAL.
        TopicDynamicEntity dynamicEntity = getItem(position);
        return (dynamicEntity != null && dynamicEntity.getEntityType() == 8) ? TYPE_PROMOTION : TYPE_NORMAL;
    }

    /**
     * Fills a promotion card; it returns without touching the views when the list is null, the
     * position is past its end or the entity is null.
     */
    protected void initPromotion(final ProViewHolder holder, final int position) {

        if (mDynamicEntities == null || position >= mDynamicEntities.size()) {
            return;
        }

        final TopicDynamicEntity dynamicEntity = mDynamicEntities.get(position);

        if (dynamicEntity == null) {
            return;
        }

        // Name and avatar both report onClickUser with the entity captured in the listener, so
        // every rebind replaces the listener with one for the new entity.
        holder.title.setText(dynamicEntity.getMemberName());
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIClickItem != null) {
                    mIClickItem.onClickUser(dynamicEntity);
                }
            }
        });

        // Skipped for an empty title, so in that case the channel name view keeps whatever text it
        // already had.
        if (!TextUtils.isEmpty(dynamicEntity.getTitle())) {
            holder.pro_channel_name.setText(dynamicEntity.getTitle());
        }

        // The sized avatar URL is built once from the avatar view's layout width and height and
        // cached on the entity, so later binds reuse it.
        if (StringUtils.isEmpty(dynamicEntity.getSmallHeaderUrl())) {
            String url = StringUtils.getFormattedPicUrl(dynamicEntity.getHeaderUrl(), holder.avatar.getLayoutParams().width, holder.avatar.getLayoutParams().height);
            dynamicEntity.setSmallHeaderUrl(url);
        }

        String headerUrl = dynamicEntity.getSmallHeaderUrl();

        if (!StringUtils.isEmpty(headerUrl)) {

            Uri uri = Uri.parse(headerUrl);

            // Loads the avatar with a circular crop and the default avatar as placeholder and
            // error image; when no URL exists, the default avatar resource itself goes through the
            // same circular transformation so both paths look alike.
            Glide
                    .with(mActivity)
                    .load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .bitmapTransform(new CropCircleTransformation(mActivity))
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .into(holder.avatar);
        } else {

            Glide
                    .with(mActivity)
                    .load(StringUtils.getResourceUri(mActivity, R.mipmap.default_avatar))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .bitmapTransform(new CropCircleTransformation(mActivity))
                    .error(R.mipmap.default_avatar)
                    .placeholder(R.mipmap.default_avatar)
                    .into(holder.avatar);
        }

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIClickItem != null) {
                    mIClickItem.onClickUser(dynamicEntity);
                }
            }
        });

        // Mixed entities show their summary, all others their caption.
        String caption;

        if (dynamicEntity.isMixed()) {
            caption = dynamicEntity.getSummary();
        } else {
            caption = dynamicEntity.getCaption();
        }

        if (!TextUtils.isEmpty(caption)) {
            // Emoji conversion runs once per entity; the result is stored with setHtmlCaption and
            // reused on every later bind.
            if (dynamicEntity.getHtmlCaption() == null) {
                CharSequence charSequence = StringUtils.emojiCharsequence(caption);
                dynamicEntity.setHtmlCaption(charSequence);
            }
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(dynamicEntity.getHtmlCaption());

            holder.description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIClickItem != null) {
                        mIClickItem.onClickDetail(dynamicEntity);
                    }
                }
            });

        } else {
            holder.description.setVisibility(View.GONE);
        }

        List<MediaItem> circleMediaEntities = dynamicEntity.getMediaList();

        //Show only the first media item
        if (circleMediaEntities != null && circleMediaEntities.size() > 0) {

            MediaItem circleMediaEntity = circleMediaEntities.get(0);

            // The poster URL is a WebP request sized to the photo width and the promotion height;
            // with no media the poster keeps its previous image.
            Uri uri = Uri.parse(circleMediaEntity.getWebP(topic_list_photo_width, topic_list_promotion_height));

            holder.poster.setImageURI(uri);

        }

        // Shows the score wrapped as "(" + score + "分)"; the star widget gets the same value as a
        // float.
        holder.rating.setText("(" + String.valueOf(dynamicEntity.getScore()) + "分)");

        holder.rating_star.setRating((float) dynamicEntity.getScore());

        // INVISIBLE rather than GONE keeps the button's space; the button appears only when both a
        // package name and an APK URL are present.
        if (TextUtils.isEmpty(dynamicEntity.getAndroidPackageName())) {
            holder.download_btn.setVisibility(View.INVISIBLE);
        } else {

            if (TextUtils.isEmpty(dynamicEntity.getApkUrl())) {
                holder.download_btn.setVisibility(View.INVISIBLE);
            } else {

                holder.download_btn.setVisibility(View.VISIBLE);
                // The icon reflects the package state stored at bind time; the click handler reads
                // the state again instead of trusting the icon.
                holder.download_btn.setBackgroundResource(PackageState.getDownloadIcon(mActivity, dynamicEntity.getAndroidPackageName()));
                holder.download_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Check network.
                        if (!DeviceUtils.CheckNetwork(mActivity)) {
                            ToastUtil.show(mActivity, R.string.error_msg);
                            return;
                        }

                        //Act on the local state (not downloaded, downloading, downloaded, installed)
                        switch (PackageState.getPackageState(mActivity, dynamicEntity.getAndroidPackageName())) {
                            // State 1: start a notified download of the APK under the name from
                            // PackageState.getApkName, record state 2 and switch to the
                            // downloading icon.
                            case 1:
                                //Begin to download, change to downloading state
                                DownloadThread downloadThread = new DownloadThread();
                                String savedApkName = PackageState.getApkName(dynamicEntity.getAndroidPackageName());

                                downloadThread.setNotificationTitle(dynamicEntity.getNotificationTitle(), dynamicEntity.getNotificationIcon());
                                downloadThread.startNotifyDownload(mActivity, dynamicEntity.getApkUrl(), savedApkName);
                                downloadThread.setSender(dynamicEntity.getAndroidPackageName());
                                downloadThread.setAction("apk_download");

                                PackageState.setPackageState(mActivity, dynamicEntity.getAndroidPackageName(), 2);
                                holder.download_btn.setBackgroundResource(R.mipmap.xiazaizhong_btn);
                                ToastUtil.show(mActivity, R.string.download_apk);
                                break;
                            // State 2 ignores the tap while a download is recorded as running.
                            case 2:
                                break;
                            // State 3: hand the saved APK to the system installer. If the file is
                            // gone, the state falls back to 1 and the download icon returns, so
                            // the next tap downloads again.
                            case 3:
                                //Allow the user to retry install
                                String filePath = PackageState.getLocalFilePath(mActivity, dynamicEntity.getAndroidPackageName());

                                File apkfile = new File(filePath);

                                if (!apkfile.exists()) {
                                    PackageState.setPackageState(mActivity, dynamicEntity.getAndroidPackageName(), 1);
                                    holder.download_btn.setBackgroundResource(R.mipmap.xaizai_btn);
                                    ToastUtil.show(mActivity, R.string.downloaded_file_not_exist);
                                    return;
                                }
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
                                mActivity.startActivity(i);

                                break;
                            // State 4: launch the installed app. getLaunchIntentForPackage returns
                            // null when the package has no launchable activity, e.g. after an
                            // uninstall, so the state goes back to 1.
                            case 4:
                                Intent mIntent = YXQApplication.getInstance().getPackageManager().getLaunchIntentForPackage(dynamicEntity.getAndroidPackageName());
                                if (mIntent != null) {
                                    mActivity.startActivity(mIntent);
                                } else {
                                    PackageState.setPackageState(mActivity, dynamicEntity.getAndroidPackageName(), 1);
                                    holder.download_btn.setBackgroundResource(R.mipmap.xaizai_btn);
                                    ToastUtil.show(mActivity, R.string.package_removed);
                                    return;
                                }

                                break;
                            // Any other stored state does nothing.
                            default:

                                break;
                        }

                    }
                });
            }
        }
    }

    /**
     * Binds a normal post: header, caption, media grid, and like and comment counters. The
     * position indexes the list directly, with no headerSize offset.
     */
    protected void initData(final VideoViewHolder holder, final int position) {

        if ((mDynamicEntities == null) || (position >= mDynamicEntities.size())) {
            return;
        }

        final TopicDynamicEntity dynamicEntity = mDynamicEntities.get(position);

        if (dynamicEntity == null) {
            return;
        }

        // Only the member home layout draws timeline lines; the first row hides the line above it
        // so the timeline starts there.
        if (mQueryMemberId > 0) {

            //Hide the upper vertical line on the first item.
            if (position == 0) {
                holder.uhdr_up_verti.setVisibility(View.INVISIBLE);
            } else {
                holder.uhdr_up_verti.setVisibility(View.VISIBLE);
            }
        }


        holder.title.setText(dynamicEntity.getMemberName());
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIClickItem != null) {
                    mIClickItem.onClickUser(dynamicEntity);
                }
            }
        });

        // Shows getConvert_time() as stored on the entity; no formatting happens here.
        holder.time.setText(dynamicEntity.getConvert_time());

        if (StringUtils.isEmpty(dynamicEntity.getSmallHeaderUrl())) {
            String url = StringUtils.getFormattedPicUrl(dynamicEntity.getHeaderUrl(), holder.avatar.getLayoutParams().width, holder.avatar.getLayoutParams().height);
            dynamicEntity.setSmallHeaderUrl(url);
        }

        String headerUrl = dynamicEntity.getSmallHeaderUrl();

        if (!StringUtils.isEmpty(headerUrl)) {

            Uri uri = Uri.parse(headerUrl);

            Glide
                    .with(mActivity)
                    .load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .bitmapTransform(new CropCircleTransformation(mActivity))
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .into(holder.avatar);
        } else {

            Glide
                    .with(mActivity)
                    .load(StringUtils.getResourceUri(mActivity, R.mipmap.default_avatar))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .bitmapTransform(new CropCircleTransformation(mActivity))
                    .error(R.mipmap.default_avatar)
                    .placeholder(R.mipmap.default_avatar)
                    .into(holder.avatar);
        }

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIClickItem != null) {
                    mIClickItem.onClickUser(dynamicEntity);
                }
            }
        });

        String caption;

        if (dynamicEntity.isMixed()) {
            caption = dynamicEntity.getSummary();
        } else {
            caption = dynamicEntity.getCaption();
        }

        if (!TextUtils.isEmpty(caption)) {
            if (dynamicEntity.getHtmlCaption() == null) {
                CharSequence charSequence = StringUtils.emojiCharsequence(caption);
                dynamicEntity.setHtmlCaption(charSequence);
            }
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(dynamicEntity.getHtmlCaption());

            holder.description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIClickItem != null) {
                        mIClickItem.onClickDetail(dynamicEntity);
                    }
                }
            });

        } else {
            holder.description.setVisibility(View.GONE);
        }

        // Rebuilds the media area, first clearing video views and overlays a recycled holder may
        // still carry.
        initMedia(holder, dynamicEntity);

        // Zero likes shows the placeholder text instead of a number; other counts go through
        // StringUtils.formatPraiseCount.
        if (dynamicEntity.getGoodNum() == 0)
            holder.praise.setText(R.string.praise_text);
        else
            holder.praise.setText(StringUtils.formatPraiseCount(dynamicEntity.getGoodNum()));

        holder.praise.setTag(position);
        // The listener is told first on every tap, even when the user is not logged in; the local
        // toggle below runs only for logged-in users.
        holder.praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIClickItem != null) {
                    mIClickItem.onClickFavorIcon(position, v);
                }

                if (UserUtil.isLogin()) {
                    // Toggles the like locally. Status 1 becomes 0 and the count drops, clamped at
                    // 0 (a count of 0 stays 0); any other status becomes 1 and the count rises by
                    // one.
                    if (dynamicEntity.getLaudStatus() == 1) {// already have like
                        dynamicEntity.setLaudStatus(0);
                        dynamicEntity.setGoodNum(Math.max(0, dynamicEntity.getGoodNum() - 1));
                    } else {
                        dynamicEntity.setLaudStatus(1);
                        dynamicEntity.setGoodNum(dynamicEntity.getGoodNum() + 1);
                    }
                    // Stores the already updated count under the entity id in DoLikeCache.
                    DoLikeCache.getInstance().putHashMapValue(dynamicEntity.getID(), dynamicEntity.getGoodNum());
                    if (dynamicEntity.getGoodNum() == 0) {
                        holder.praise.setText(R.string.praise_text);
                    } else {
                        holder.praise.setText(StringUtils.formatPraiseCount(dynamicEntity.getGoodNum()));
                    }
                    // setCompoundDrawables draws with the drawable's own bounds, so setBounds must
                    // come first or the icon has no size. The liked heart plays once as a one-shot
                    // frame animation.
                    if (dynamicEntity.getLaudStatus() == 1) {
                        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.loading_heart);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth() + 0, drawable.getMinimumHeight());
                        holder.praise.setCompoundDrawables(drawable, null, null, null);
                        // This cast requires loading_heart to be an animation-list drawable; any
                        // other resource type throws ClassCastException on tap.
                        AnimationDrawable anim = (AnimationDrawable) drawable;
                        anim.setOneShot(true);
                        anim.start();
                    } else {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.h1);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.praise.setCompoundDrawables(drawable, null, null, null);
                    }
                }
            }
        });

        // Zero comments shows the placeholder text; otherwise the raw count.
        if (dynamicEntity.getReviewNum() == 0)
            holder.comment.setText(R.string.comment_text);
        else
            holder.comment.setText(Integer.toString(dynamicEntity.getReviewNum()));
        holder.comment.setTag(position);
        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIClickItem != null) {
                    mIClickItem.onClickDetail(dynamicEntity);
                }

            }
        });

        // At bind time the icon is the static liked image h20 or the unliked h1, with explicit
        // bounds for setCompoundDrawables.
        if (dynamicEntity.getLaudStatus() == 1) {
            Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.h20);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.praise.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.h1);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.praise.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Holder for promotion rows; a tap anywhere on the row not handled by a child view reports
     * onClickDetail.
     */
    public class ProViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView avatar;
        public TextView title;
        public TextView description;
        public SimpleDraweeView poster;
        public TextView pro_channel_name;
        public RatingStar rating_star;
        public TextView rating;
        public ImageView download_btn;

        public ProViewHolder(View convertView) {
            super(convertView);

            convertView.setOnClickListener(this);
            avatar = (ImageView) convertView.findViewById(R.id.avatar);
            title = (TextView) convertView.findViewById(R.id.title);
            description = (TextView) convertView.findViewById(R.id.description);
            poster = (SimpleDraweeView) convertView.findViewById(R.id.poster);
            pro_channel_name = (TextView) convertView.findViewById(R.id.pro_channel_name);
            rating_star = (RatingStar) convertView.findViewById(R.id.rating_star);
            rating = (TextView) convertView.findViewById(R.id.rating);
            download_btn = (ImageView) convertView.findViewById(R.id.download_btn);

        }

        /**
         * Resolves the entity from the current adapter position minus headerSize, so onClickDetail
         * may receive null while the holder has no position.
         */
        @Override
        public void onClick(View v) {
            if (mIClickItem != null) {
                mIClickItem.onClickDetail(getItem(getAdapterPosition() - headerSize));
            }
        }
    }

    /**
     * Holder for normal rows. Its playback methods are called from outside the adapter, and each
     * play builds a new ScalableVideoView inside frame.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, VideoDownloader.VideoCacheController, PlayableViewHolder {

        public ImageView avatar;
        public TextView title;
        public TextView time;

        public ImageView video_sign;

        public TextView description;

        public RelativeLayout frame;
        public RelativeLayout media;

        public RelativeLayout photo_grid;

        public TextView comment;
        public TextView praise;

        //Vertical lines above and below the item in the member home layout.
        public View uhdr_up_verti;
        public View uhdr_down_verti;

        /**
         * Downloader for the current cached play; on every cached playVideo the old one is
         * finished and a new one takes its place.
         */
        VideoDownloader videoDownloader;

        /**
         * Position saved from the player when it reports MEDIA_ERROR_IO; readyToPlay seeks to it
         * once and resets it to 0.
         */
        int playPosition;

        public VideoViewHolder(View convertView, int viewType) {
            super(convertView);

            convertView.setOnClickListener(this);
            avatar = (ImageView) convertView.findViewById(R.id.avatar);
            photo_grid = (RelativeLayout) convertView.findViewById(R.id.photo_grid);
            video_sign = (ImageView) convertView.findViewById(R.id.video_sign);
            title = (TextView) convertView.findViewById(R.id.title);
            time = (TextView) convertView.findViewById(R.id.time);

            description = (TextView) convertView.findViewById(R.id.description);

            praise = (TextView) convertView.findViewById(R.id.praise);
            comment = (TextView) convertView.findViewById(R.id.comment);
            frame = (RelativeLayout) convertView.findViewById(R.id.video_frame);
            media = (RelativeLayout) convertView.findViewById(R.id.media);

            uhdr_up_verti = convertView.findViewById(R.id.uhdr_up_verti);
            uhdr_down_verti = convertView.findViewById(R.id.uhdr_down_verti);

            // The tag lets code holding only the row view recover this holder.
            convertView.setTag(this);
        }

        /**
         * Same lookup as the promotion row: adapter position minus headerSize, so null is
         * possible.
         */
        @Override
        public void onClick(View v) {
            if (mIClickItem != null) {
                mIClickItem.onClickDetail(getItem(getAdapterPosition() - headerSize));

            }
        }

        //The animation about the loading media.
        private void startAnimation() {
            // Does nothing without the bottom mask, since getLoading then returns null; the
            // background cast requires loading_preview to be an AnimationDrawable.
            ImageView loadingCircles = getLoading();

            if (loadingCircles != null) {

                loadingCircles.setVisibility(View.VISIBLE);

                loadingCircles.setBackgroundResource(R.drawable.loading_preview);
                AnimationDrawable anim = (AnimationDrawable) loadingCircles.getBackground();
                anim.start();
            }
        }

        /**
         * Stops the loading frames if they run and hides the loading view; it does nothing when
         * the bottom mask is absent.
         */
        private void stopAnimation() {

            ImageView loadingCircles = getLoading();

            if (loadingCircles != null) {
                AnimationDrawable anim = (AnimationDrawable) loadingCircles.getBackground();
                if (anim.isRunning()) {
                    anim.stop();
                }
                loadingCircles.setVisibility(View.GONE);
            }
        }

        /**
         * Called once the player is prepared; it starts muted, non-looping playback and makes
         * frame visible.
         */
        private void readyToPlay(String url) {

            ScalableVideoView videoView = (ScalableVideoView) frame.findViewById(R.id.mediaPlayView);
            // Reset so that a later pauseVideo shows the play sign again.
            clicked = false;

            frame.setVisibility(View.VISIBLE);

            videoView.setLooping(false);
            videoView.setVolume(0, 0);

            // Resumes at the position saved by the MEDIA_ERROR_IO handler, e.g. 12000 seeks there
            // before start; the value is then cleared so the next play starts from the beginning.
            if (playPosition > 0) {
                videoView.seekTo(playPosition);
            }
            videoView.start();
            playPosition = 0;

            //Hand the video and its current position to the click listener.
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIClickItem != null && url != null) {
                        clicked = true;
                        stopDownloading();
                        mIClickItem.onClickVideo(getVideoItem(), videoView.getCurrentPosition());
                    }
                }
            });
        }

        /**
         * URL of the first media item of this holder's current entity, or null when there is no
         * entity or no media. It keys the local cache files and the remote URL.
         */
        private String getVideoKey() {
            TopicDynamicEntity dynamicEntity = getItem(getAdapterPosition() - headerSize);
            return (dynamicEntity == null || dynamicEntity.getMediaList() == null || dynamicEntity.getMediaList().size() == 0) ? null : dynamicEntity.getMediaList().get(0).getUrl();
        }

        /**
         * First media item of the current entity, or null in the same cases as getVideoKey.
         */
        private MediaItem getVideoItem() {
            TopicDynamicEntity dynamicEntity = getItem(getAdapterPosition() - headerSize);
            return (dynamicEntity == null || dynamicEntity.getMediaList() == null || dynamicEntity.getMediaList().size() == 0) ? null : dynamicEntity.getMediaList().get(0);
        }

        /**
         * Playback may start without asking when on Wi-Fi or when the data-saving setting is off.
         */
        public boolean isDirectPlayVideo() {
            return DeviceUtils.isWifi(mActivity) || !SettingUtils.getIsSaveDataUsage();
        }

        public boolean isNetworkAvaiable() {
            return DeviceUtils.CheckNetwork(mActivity);
        }

        /**
         * Playback entry point; it returns at once when the holder has no entity position. There
         * are three paths: direct play, waiting for a video_sign tap once a mask was accepted, or
         * a new mask asking to play on mobile data. With no network at all nothing happens.
         */
        @Override
        public void playAllNetVideo(final boolean useCache) {

            if (getAdapterPosition() - headerSize < 0) {
                return;
            }

            if (isDirectPlayVideo()) {

                // Removes any non-Wi-Fi mask left by an earlier call before playing.
                RelativeLayout oldMask = (RelativeLayout) media.findViewById(R.id.accordion);
                if (oldMask != null) {
                    media.removeView(oldMask);
                }

                playVideo(useCache);

            } else if (isNetworkAvaiable()) {
                // This listener replaces whatever listener video_sign had; playback starts only
                // when the sign is tapped.
                if (is_none_wifi_toasted) {

                    video_sign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playVideo(useCache);
                        }
                    });

                } else {

                    // Removing the previous mask first keeps repeated calls from stacking masks;
                    // the accordion id lets later lookups find this one.
                    RelativeLayout oldMask = (RelativeLayout) media.findViewById(R.id.accordion);
                    if (oldMask != null) {
                        media.removeView(oldMask);
                    }

                    final RelativeLayout mask = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.video_mask2, null);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mask.setId(R.id.accordion);
                    mask.setLayoutParams(params);
                    media.addView(mask);

                    ImageView none_wifi = (ImageView) mask.findViewById(R.id.video_none_wifi);
                    none_wifi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            media.removeView(mask);

                            playVideo(useCache);

                            // The flag is static, so this choice applies to every holder from now
                            // on.
                            is_none_wifi_toasted = true;

                        }
                    });

                }

            }
        }

        /**
         * The result of File.delete is not checked; the path is only logged.
         */
        private void deleteErrorFile(String path) {
            File file = new File(path);
            file.delete();
            L.d("video", "delete error file:" + path);
        }

        /**
         * Rebuilds the player. It shows the loading overlay, keeps the photo grid as a cover,
         * hides and empties frame, then adds a new ScalableVideoView. Sources are tried in order:
         * a complete local file, then the caching downloader if useCache, otherwise the remote
         * URL.
         */
        private void playVideo(final boolean useCache) {

            final String videoKey = getVideoKey();

            if (TextUtils.isEmpty(videoKey)) {
                return;
            }

            // Only the uncached branch below plays this remote URL.
            String remoteUrl = MediaUtils.getRemoteUrl(videoKey);

            onCacheLoading();

            video_sign.setVisibility(View.GONE);
            photo_grid.setVisibility(View.VISIBLE);

            frame.setVisibility(View.GONE);

            // The old video view has to go before a new one with the same mediaPlayView id is
            // added, because every lookup here finds views by that id.
            frame.removeAllViews();

            L.d("video", "frame remove all views");

            final ScalableVideoView mVideoView = new ScalableVideoView(mActivity);

            // The scaling mode is picked by index into ScalableType.values(), so reordering that
            // enum changes the scaling.
            mVideoView.setScalableType(ScalableType.values()[3]);

            mVideoView.setId(R.id.mediaPlayView);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mVideoView.setLayoutParams(params);

            frame.addView(mVideoView);

            L.d("video", " add new ScalableVideoView to frame. for play.  status:" + mVideoView.getStatus());

            String localCompleteUrl = MediaUtils.getCompleteLocalUrl(videoKey);

            // A complete local file beats any network source. If it cannot be set as the source,
            // the file is deleted and onMediaError(2017) retries with playVideo(false); the file
            // check then fails and the remote URL is used.
            if (new File(localCompleteUrl).exists()) {
                try {
                    mVideoView.setDataSource(localCompleteUrl);
                    L.d("video", " play local file:" + localCompleteUrl);
                    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            onMediaPrepared(videoKey);
                        }
                    });
                } catch (Exception e) {
                    deleteErrorFile(localCompleteUrl);
                    onMediaError(2017, 0);
                }
            } else {
                if (useCache) {

                    // Cached branch: no data source is set here. onCacheReady, which the error
                    // handler below also calls, sets the partially downloaded file as the source.
                    mVideoView.init();

                    // Finishing the previous downloader first keeps one download per holder.
                    if (videoDownloader != null) {
                        videoDownloader.finishVideoDownloader();
                    }

                    videoDownloader = new VideoDownloader(this, videoKey);

                    mVideoView.setViewStateListener(videoDownloader);

                    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            onMediaPrepared(videoKey);
                        }
                    });

                    // An extra of -1004 is MediaPlayer.MEDIA_ERROR_IO. The position is saved and
                    // the source is set again from the partial file, so readyToPlay resumes there.
                    // Returning false means MediaPlayer still calls its completion listener.
                    mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            L.d("video", " circle adapter. error:" + extra);
                            if (extra == -1004) {
                                playPosition = mp.getCurrentPosition();
                                L.d("video", " error -1004. position:" + playPosition);
                                onCacheReady();
                            }
                            return false;
                        }
                    });

                } else {
                    // Uncached branch streams the remote URL. Failure reports 2018, which
                    // onMediaError does not retry, so the row stays on the static grid.
                    try {
                        mVideoView.setDataSource(remoteUrl);
                        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                onMediaPrepared(videoKey);
                            }
                        });

                    } catch (Exception ioe) {
                        ioe.printStackTrace();
                        onMediaError(2018, 0);
                    }
                }
            }

            // When the surface becomes available, after 10 ms the loading animation, cover grid
            // and sign are hidden and the duration refresh starts.
            mVideoView.setSurfaceMediaListener(new ScalableVideoView.SurfaceForMediaListener() {
                @Override
                public void onSurfaceAvailable() {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopAnimation();
                            photo_grid.setVisibility(View.GONE);
                            video_sign.setVisibility(View.GONE);

                            mHandler.post(updatePositionRunnable);
                        }
                    }, 10L);
                }
            });
        }

        /**
         * Pauses the player but leaves it in frame. The grid and sign come back over it, the
         * duration label hides, and the downloader stops calling back into this holder.
         */
        @Override
        public void pauseVideo() {
            final ScalableVideoView mVideoView = (ScalableVideoView) frame.findViewById(R.id.mediaPlayView);
            if (mVideoView != null) {
                L.d("video", " pause video.status:" + mVideoView.getStatus());
                mVideoView.pause();
                photo_grid.setVisibility(View.VISIBLE);
                video_sign.setVisibility(View.VISIBLE);

                stopAnimation();

                resetCacheListener();

                // Cancels the 200 ms duration refresh and any pending surface-ready runnable.
                mHandler.removeCallbacksAndMessages(null);

                if (getDuration() != null) {
                    getDuration().setVisibility(View.GONE);
                }

                // After the user tapped the video to open it, the play sign stays hidden.
                if (clicked) {
                    video_sign.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Full stop. Unlike pauseVideo, it hides frame, removes the bottom overlay and finishes
         * the download.
         */
        @Override
        public void stopVideo() {

            ScalableVideoView mVideoView = (ScalableVideoView) frame.findViewById(R.id.mediaPlayView);
            if (mVideoView != null) {
                L.d("video", " stop video.status:" + mVideoView.getStatus());
                mVideoView.stop();
                photo_grid.setVisibility(View.VISIBLE);
                video_sign.setVisibility(View.VISIBLE);
                frame.setVisibility(View.GONE);

                stopAnimation();

                mHandler.removeCallbacksAndMessages(null);

                if (getDuration() != null) {
                    getDuration().setVisibility(View.GONE);
                }

                removeBottomMask();

                stopDownloading();
            }
        }

        /**
         * Finishes the current downloader if there is one; the reference itself is kept.
         */
        public void stopDownloading() {
            if (videoDownloader != null) {
                videoDownloader.finishVideoDownloader();
            }
        }

        /**
         * Detaches this holder from the downloader's cache callbacks without finishing the
         * download.
         */
        public void resetCacheListener() {
            if (videoDownloader != null) {
                videoDownloader.setCacheListener(null);
            }
        }

        /**
         * Every 200 ms, while a video view is in frame, writes the player's updated position to
         * the duration label; it stops rescheduling once the view is gone or its callbacks are
         * removed.
         */
        Runnable updatePositionRunnable = new Runnable() {
            @Override
            public void run() {

                ScalableVideoView mVideoView = (ScalableVideoView) frame.findViewById(R.id.mediaPlayView);

                if (mVideoView != null) {

                    if (getDuration() != null) {
                        getDuration().setVisibility(View.VISIBLE);
                        getDuration().setText(TimeUtils.getMediaplayDuartion(mVideoView.getUpdatedPosition()));
                    }

                    mHandler.postDelayed(this, 200);
                }

            }
        };

        /**
         * Points the player at the partially downloaded local file for this video key. An
         * IOException reports 2016, which onMediaError retries as an uncached remote play.
         */
        @Override
        public void onCacheReady() {

            ScalableVideoView mVideoView = (ScalableVideoView) frame.findViewById(R.id.mediaPlayView);
            L.d("video", " on cache ready.");
            if (mVideoView != null) {
                try {
                    String localUnComplete = MediaUtils.getUnCompleteLocalUrl(getVideoKey());
                    mVideoView.setCacheSource(localUnComplete);
                } catch (IOException ioe) {
                    L.e("video", ioe == null ? " on media prepare async exception " : ioe.getMessage());
                    onMediaError(2016, 0);
                }
            }
        }

        /**
         * Set when the user taps the playing frame, cleared by readyToPlay, and read by pauseVideo
         * to keep the play sign hidden.
         */
        boolean clicked = false;

        /**
         * Adds the video_mask overlay only when no view with the bottomView id exists, so repeated
         * loading calls produce one overlay.
         */
        private void addBottomMask() {

            if (media.findViewById(R.id.bottomView) == null) {
                final RelativeLayout mask = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.video_mask, null);
                mask.setId(R.id.bottomView);
                media.addView(mask);
            }


        }

        /**
         * Both lookups return null when the bottom overlay is absent, so every caller null-checks.
         */
        private TextView getDuration() {
            return media.findViewById(R.id.bottomView) != null ? (TextView) media.findViewById(R.id.bottomView).findViewById(R.id.duration) : null;
        }

        private ImageView getLoading() {
            return media.findViewById(R.id.bottomView) != null ? (ImageView) media.findViewById(R.id.bottomView).findViewById(R.id.loading) : null;
        }

        private void removeBottomMask() {
            if (media.findViewById(R.id.bottomView) != null) {
                media.removeView(media.findViewById(R.id.bottomView));
            }
        }

        /**
         * Runs at the start of every playVideo, showing the overlay and its loading animation.
         */
        @Override
        public void onCacheLoading() {

            addBottomMask();

            startAnimation();

        }

        /**
         * Only logs the reported percentage.
         */
        @Override
        public void onCacheUpdate(int cachePercent) {
            L.d("video", " on cache update." + cachePercent);
        }

        /**
         * Called from every prepared listener; a missing view or media player hides frame instead
         * of starting playback.
         */
        public void onMediaPrepared(String videokey) {

            ScalableVideoView view = (ScalableVideoView) frame.findViewById(R.id.mediaPlayView);

            if (view == null
                    || view.getMediaPlayer() == null) {
                L.d("video", "!!!!!!!!!!!!!!!!video View: media play is null. prepare ready");
                frame.setVisibility(View.GONE);
                return;
            }

            readyToPlay(videokey);
        }

        /**
         * Tears the player down to the static grid, then retries with playVideo(false) for every
         * code except 2018. Trace: 2017 from a bad local file leads to a remote stream; 2018 from
         * a failed remote stream ends there.
         */
        public void onMediaError(int what, int extra) {
            L.e("video", "on error listener occur what:" + what + " extra:" + extra);
            stopAnimation();

            removeBottomMask();

            mHandler.removeCallbacks(updatePositionRunnable);

            frame.removeAllViews();

            L.d("video", "frame remove all views");

            frame.setVisibility(View.GONE);

            photo_grid.setVisibility(View.VISIBLE);

            video_sign.setVisibility(View.VISIBLE);

            if (what != 2018) {
                playVideo(false);
            }
        }

    }

    /**
     * Callbacks for every tap in this adapter; each is made only when a listener has been set.
     */
    public interface IClickItem {

        /**
         * playPosition is the player's current position when the playing frame is tapped, and 0
         * when a grid thumbnail is tapped.
         */
        void onClickVideo(MediaItem detailHdVideoEntity, int playPosition);

        /**
         * Receives the tapped index, the entity's media type, and the list returned by
         * PhotoGrid.subListMedias(list, 4).
         */
        void onClickPhoto(int position, int type, List<MediaItem> circleMediaEntities);

        /**
         * Called on every tap of the like counter, before the local like toggle.
         */
        void onClickFavorIcon(int position, View view);

        void onClickDetail(TopicDynamicEntity dynamicEntity);

        void onClickUser(TopicDynamicEntity dynamicEntity);
    }

    public void setIClickItem(IClickItem IClickItem) {
        this.mIClickItem = IClickItem;
    }


    //=========================calculate the width of description width=========================
    private int getDiscriptionWidth() {
        // Width left for text and photos: screen width minus logo width, logo margin, title margin
        // and right margin; e.g. a 1080 px screen with 200 px of those dimensions gives 880.
        float leftWidth = 0;
        leftWidth += mActivity.getResources().getDimension(R.dimen.topic_list_logo_width);
        leftWidth += mActivity.getResources().getDimension(R.dimen.topic_list_logo_left_margin);
        leftWidth += mActivity.getResources().getDimension(R.dimen.topic_list_title_margin_left);
        leftWidth += mActivity.getResources().getDimension(R.dimen.topic_list_description_margin_right);

        return (int) (DisplayUtils.getScreenWidth(mActivity) - leftWidth);
    }

    /**
     * Runs its body once per process, since later calls see topic_list_photo_width non-zero. The
     * tallest video height is width * 3 / 4 in integer math, e.g. 880 gives 660.
     */
    void calPhotoGridLayoutParams(int photoWidth) {
        if (topic_list_photo_width == 0) {
            L.d("calculate photo grid width");
            topic_list_photo_width = photoWidth;
            topic_list_photo_height = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.topic_list_photo_height);
            topic_list_promotion_height = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.topic_list_promotion_height);

            video_default_height = topic_list_photo_height;
            video_scaled_height = topic_list_photo_width * 3 / 4;

            // PhotoGrid gets the same width and height so the views it creates match these bounds.
            PhotoGrid.init(topic_list_photo_width, topic_list_photo_height);
        }
    }

    /**
     * Clamps the requested height to video_default_height at the low end and video_scaled_height
     * at the high end; e.g. with 400 and 660, 900 becomes 660 and 300 becomes 400. If the default
     * ever exceeds the scaled height, the scaled height wins because its check runs last.
     */
    private void resetFrameLayoutHeight(View view, int height) {

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();

        lp.height = height;

        if (lp.height < video_default_height) {
            lp.height = video_default_height;
        }

        if (lp.height > video_scaled_height) {
            lp.height = video_scaled_height;
        }

        view.setLayoutParams(lp);
    }

    /**
     * Every bind resets media to the default photo height first, so a tall layout from the
     * previous item does not carry over.
     */
    private void resetFrameDefaultHeight(View view) {

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();

        lp.height = topic_list_photo_height;

        view.setLayoutParams(lp);
    }

    /**
     * init video view and photo view
     */
    private void initMedia(VideoViewHolder holder, final TopicDynamicEntity dynamicEntity) {

        // Media types 2, 1026 and 1027 get the video sign; 3 and 1024 hide the whole media block.
        int mediaType = dynamicEntity.getType();

        if (mediaType == 2 || mediaType == 1027 || mediaType == 1026) {
            holder.video_sign.setVisibility(View.VISIBLE);

        } else {
            holder.video_sign.setVisibility(View.GONE);
        }

        //Do not show the media field if the mediaType is only string.
        if (mediaType == 3 || mediaType == 1024) {

            holder.media.setVisibility(View.GONE);


        } else {
            holder.media.setVisibility(View.VISIBLE);
        }

        // Removes overlays a recycled holder may still carry from earlier playback: the loading
        // and duration overlay and the non-Wi-Fi mask.
        if (holder.media.findViewById(R.id.bottomView) != null) {
            holder.media.removeView(holder.media.findViewById(R.id.bottomView));
        }

        RelativeLayout oldMask = (RelativeLayout) holder.media.findViewById(R.id.accordion);
        if (oldMask != null) {
            holder.media.removeView(oldMask);
        }

        // Also drops any video view so the new bind shows only the grid.
        holder.frame.removeAllViews();

        L.d("video", "frame remove all views");

        List<MediaItem> circleMediaEntities = dynamicEntity.getMediaList();

        //No media need to display for the dynamic.
        if (circleMediaEntities == null || circleMediaEntities.isEmpty()) {
            // With no media everything is hidden, including the media block, whatever the media
            // type.
            holder.photo_grid.setVisibility(View.GONE);

            holder.frame.setVisibility(View.GONE);
            holder.photo_grid.setVisibility(View.GONE);
            holder.media.setVisibility(View.GONE);

            return;
        }

        //Only lay out the grid once its width is known.
        if (topic_list_photo_width != 0) {
            // The grid is built only once calPhotoGridLayoutParams has set a width.
            resetFrameDefaultHeight(holder.media);
            setPhotoGrid2(holder, circleMediaEntities, mediaType);
        }

    }

    /**
     * Lays out thumbnails in photo_grid by count: one at full width, two as side-by-side halves,
     * three as a half on the left with two quarters stacked on the right, four or more as a 2x2
     * grid of the first four.
     */
    public void setPhotoGrid2(final VideoViewHolder holder, List<MediaItem> circleMediaEntities, final int mediaType) {

        holder.photo_grid.removeAllViews();

        // Gap from PhotoGrid used as the margin between neighbouring thumbnails.
        int divider = PhotoGrid.divider;

        if (circleMediaEntities.size() == 1) {
            //Only one item

            final MediaItem circleMediaEntity = circleMediaEntities.get(0);

            SimpleDraweeView simpleDraweeView = PhotoGrid.createFullSizeView(mActivity);

            PhotoGrid.setImageViewMargin(simpleDraweeView, 0, 0, 0, 0);

            // A single image starts at the full photo width and the default photo height.
            simpleDraweeView.setLayoutParams(new RelativeLayout.LayoutParams(topic_list_photo_width, topic_list_photo_height));

            if ((mediaType == 2 || mediaType == 4
                    || mediaType == 1026 || mediaType == 1027)) {
                // A portrait item (height greater than a positive width) of types 2, 4, 1026 or
                // 1027 gets the taller height; e.g. 720x1280 at width 880 becomes 880x660, and
                // media is resized to 660.
                if (circleMediaEntity.getWidth() > 0 && circleMediaEntity.getHeight() > circleMediaEntity.getWidth()) {
                    resetFrameLayoutHeight(holder.media, video_scaled_height);
                    simpleDraweeView.setLayoutParams(new RelativeLayout.LayoutParams(topic_list_photo_width, video_scaled_height));
                }
            }

            // Thumbnail ids only serve as anchors for RIGHT_OF and BELOW rules and for GIF badges
            // inside this grid, so each must be unique among the grid's children.
            simpleDraweeView.setId(R.id.id_layout);

            setDisplayAction(simpleDraweeView, mediaType, 0, circleMediaEntities);


            holder.photo_grid.addView(simpleDraweeView);

            // An item whose own type is 4 gets a GIF badge anchored to its thumbnail's id, added
            // right after it.
            if (circleMediaEntities.get(0).getType() == 4) {
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity, R.id.id_layout));
            }

        } else if (circleMediaEntities.size() == 2) {

            //2 items, each will have a width of half
            //=====================================item 1===========================================
            SimpleDraweeView imageView1 = PhotoGrid.createHalfSizeView2(mActivity);
            // The first half carries the divider margin toward the second, which is placed
            // RIGHT_OF it.
            PhotoGrid.setImageViewMargin(imageView1, 0, 0, divider, 0);

            imageView1.setId(R.id.id_publish_photo_btnMore);

            setDisplayAction(imageView1, mediaType, 0, circleMediaEntities);

            holder.photo_grid.addView(imageView1);

            if (circleMediaEntities.get(0).getType() == 4) {
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity, R.id.id_publish_photo_btnMore));
            }
            //===============================item 2==================================================
            SimpleDraweeView imageView2 = PhotoGrid.createHalfSizeView2(mActivity);
            // The second half carries the divider on its side and is anchored to the first by id.
            PhotoGrid.setImageViewMargin(imageView2, divider, 0, 0, 0);

            imageView2.setId(R.id.id_layout);

            ((RelativeLayout.LayoutParams) imageView2.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.id_publish_photo_btnMore);

            setDisplayAction(imageView2, mediaType, 1, circleMediaEntities);
            holder.photo_grid.addView(imageView2);

            if (circleMediaEntities.get(1).getType() == 4) {
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity, R.id.id_layout));
            }

        } else if (circleMediaEntities.size() == 3) {
            //If 3 items. item 1 whill take the whole column.

            //=====================================item 1===========================================
            SimpleDraweeView imageView1 = PhotoGrid.createHalfSizeView2(mActivity);
            // Left half spans the grid height, with the two quarters to its right.
            PhotoGrid.setImageViewMargin(imageView1, 0, 0, divider, 0);

            imageView1.setId(R.id.id_publish_photo_btnMore);
            setDisplayAction(imageView1, mediaType, 0, circleMediaEntities);

            holder.photo_grid.addView(imageView1);

            if (circleMediaEntities.get(0).getType() == 4) {
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity, R.id.id_publish_photo_btnMore));
            }

            //===============================item 2==================================================
            SimpleDraweeView imageView2 = PhotoGrid.createOneQuarterSizeView(mActivity);
            // Top-right quarter sits RIGHT_OF the half and against the parent top.
            PhotoGrid.setImageViewMargin(imageView2, divider, 0, 0, divider);

            imageView2.setId(R.id.id_index_gallery_item_image);
            ((RelativeLayout.LayoutParams) imageView2.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.id_publish_photo_btnMore);
            ((RelativeLayout.LayoutParams) imageView2.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);

            setDisplayAction(imageView2, mediaType, 1, circleMediaEntities);
            holder.photo_grid.addView(imageView2);

            if (circleMediaEntities.get(1).getType() == 4) {
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity, R.id.id_index_gallery_item_image));
            }

            //===============================item 3==================================================
            SimpleDraweeView imageView3 = PhotoGrid.createOneQuarterSizeView(mActivity);
            // Bottom-right quarter sits BELOW the top-right one and RIGHT_OF the half.
            PhotoGrid.setImageViewMargin(imageView3, divider, divider, 0, 0);

            imageView3.setId(R.id.id_layout);
            ((RelativeLayout.LayoutParams) imageView3.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.id_publish_photo_btnMore);
            ((RelativeLayout.LayoutParams) imageView3.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.id_index_gallery_item_image);

            setDisplayAction(imageView3, mediaType, 2, circleMediaEntities);
            holder.photo_grid.addView(imageView3);

            if (circleMediaEntities.get(2).getType() == 4) {
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity, R.id.id_layout));
            }

        } else if (circleMediaEntities.size() >= 4) {
            //4 items. each will have a size of 1/4

            //=====================================item 1===========================================
            SimpleDraweeView imageView1 = PhotoGrid.createOneQuarterSizeView(mActivity);
            // Grid order: top-left, top-right RIGHT_OF it, bottom-left BELOW top-left,
            // bottom-right BELOW top-right and RIGHT_OF bottom-left.
            PhotoGrid.setImageViewMargin(imageView1, 0, 0, divider, divider);

            imageView1.setId(R.id.publish_item_grid_image);

            setDisplayAction(imageView1, mediaType, 0, circleMediaEntities);
            holder.photo_grid.addView(imageView1);

            if (circleMediaEntities.get(0).getType() == 4) {
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity, R.id.publish_item_grid_image));
            }

            //===============================item 2==================================================
            SimpleDraweeView imageView2 = PhotoGrid.createOneQuarterSizeView(mActivity);
            PhotoGrid.setImageViewMargin(imageView2, divider, 0, 0, divider);

            imageView2.setId(R.id.id_city);
            ((RelativeLayout.LayoutParams) imageView2.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.publish_item_grid_image);
            ((RelativeLayout.LayoutParams) imageView2.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);

            setDisplayAction(imageView2, mediaType, 1, circleMediaEntities);
            holder.photo_grid.addView(imageView2);
            if (circleMediaEntities.get(1).getType() == 4) {
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity, R.id.id_city));
            }

            //===============================item 3==================================================
            SimpleDraweeView imageView3 = PhotoGrid.createOneQuarterSizeView(mActivity);
            PhotoGrid.setImageViewMargin(imageView3, 0, divider, divider, 0);

            imageView3.setId(R.id.id_index_gallery_item_image);
            ((RelativeLayout.LayoutParams) imageView3.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ((RelativeLayout.LayoutParams) imageView3.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.publish_item_grid_image);

            setDisplayAction(imageView3, mediaType, 2, circleMediaEntities);
            holder.photo_grid.addView(imageView3);

            if (circleMediaEntities.get(2).getType() == 4) {
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity, R.id.id_index_gallery_item_image));
            }

            //===============================item 4==================================================
            SimpleDraweeView imageView4 = PhotoGrid.createOneQuarterSizeView(mActivity);
            PhotoGrid.setImageViewMargin(imageView4, divider, divider, 0, 0);

            imageView4.setId(R.id.id_layout);
            ((RelativeLayout.LayoutParams) imageView4.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.id_city);
            ((RelativeLayout.LayoutParams) imageView4.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.id_index_gallery_item_image);

            setDisplayAction(imageView4, mediaType, 3, circleMediaEntities);
            holder.photo_grid.addView(imageView4);

            if (circleMediaEntities.get(3).getType() == 4) {
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity, R.id.id_layout));
            }

        }
        // Reached only with a non-empty list, because initMedia returns early when there is no
        // media.
        holder.photo_grid.setVisibility(View.VISIBLE);
    }

    /**
     * Loads one thumbnail and sets its tap. The view's layout params must already be set, because
     * both the URL size and the drawee size come from them.
     */
    private void setDisplayAction(final SimpleDraweeView imageView, final int mediaType, final int position, final List<MediaItem> mediaItems) {

        String mediaUrl = PhotoGrid.getFormattedImageUrl(mediaItems.get(position), imageView.getLayoutParams());

        DisplayUtils.setDraweeView(mediaUrl, imageView.getLayoutParams().width, imageView.getLayoutParams().height, imageView);

        // For types 2, 1026 and 1027 a tap opens the tapped item as video from position 0; every
        // other type opens the photo viewer at that index.
        if (mediaType == 2 || mediaType == 1026 || mediaType == 1027) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIClickItem != null) {
                        mIClickItem.onClickVideo(mediaItems.get(position), 0);
                    }
                }
            });
        } else {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIClickItem != null) {
                        mIClickItem.onClickPhoto(position, mediaType, PhotoGrid.subListMedias(mediaItems, 4));
                    }
                }
            });
        }
    }


}
