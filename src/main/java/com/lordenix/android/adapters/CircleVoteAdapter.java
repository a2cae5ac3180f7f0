/*
 * Turns a list of ThemeEntity posts into RecyclerView rows, each with an author header, a caption,
 * a media grid or inline video, and a block of vote options built during binding. A vote is
 * applied locally first: tapping an option raises the counts, recomputes every option's rate and
 * label, animates the bars, and only then reports the vote through IClickItem.onClickVote.
 * VoteViewHolder runs the inline video. playAllNetVideo checks the network and the data-saving
 * setting, and playVideo then picks a complete cache file, streaming through VideoDownloader, or
 * the remote URL. onMediaPrepared, onCacheReady and onMediaError then move playback along. Layout
 * sizes are static, computed by the first adapter and shared with PhotoGrid.init, and all clicks
 * go to the listener given to setIClickItem.
 */
package com.lordenix.android.adapters;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.media.MediaUtils;
import com.lordenix.android.media.PlayableViewHolder;
import com.lordenix.android.media.VideoDownloader;
import com.lordenix.android.media.scalablevideoview.ScalableType;
import com.lordenix.android.media.scalablevideoview.ScalableVideoView;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.Option;
import com.lordenix.android.models.ThemeEntity;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.SettingUtils;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UserUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 投票分类adapter
 */
public class CircleVoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_PROMOTION = 2;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_VOTE = 3;

    /**
     * Holds the caller's list reference without copying it, so getItemCount follows changes to
     * that list; a null list counts as zero rows.
     */
    private List<? extends ThemeEntity> mDynamicEntities;
    private Activity mActivity;
    private IClickItem mIClickItem;
    /**
     * One handler serves every holder of this adapter. It schedules the 200 ms position ticker and
     * the switch made once the video surface is ready, so clearing its callbacks in one row also
     * clears them for the others.
     */
    Handler mHandler = new Handler();
    /**
     * Static, so once the mobile-data prompt has been confirmed in any row, rows in every adapter
     * instance skip the overlay and play when the video badge is tapped.
     */
    static boolean is_none_wifi_toasted=false;
    /**
     * Stays -1 unless the three-argument constructor supplies a member id.
     */
    private int mQueryMemberId = -1;

    /**
     * Both constructors call calPhotoGridLayoutParams, which only does work for the first adapter
     * created in the process because the sizes it fills are static.
     */
    public CircleVoteAdapter(Activity activity, List<? extends ThemeEntity> favorEntities) {
        mDynamicEntities = favorEntities;
        mActivity = activity;
        calPhotoGridLayoutParams(getDiscriptionWidth());
    }

    public CircleVoteAdapter(Activity activity, List<? extends ThemeEntity> favorEntities, int query_memid) {
        mDynamicEntities = favorEntities;
        mActivity = activity;
        this.mQueryMemberId = query_memid;
        calPhotoGridLayoutParams(getDiscriptionWidth());
    }

    /**
     * Number of RecyclerView rows placed before this adapter's items. Holders subtract it from
     * getAdapterPosition to index mDynamicEntities, so it has to match the real header count or
     * clicks and playback use the wrong entity.
     */
    private int headerSize=0;
    public void setHeaderSize(int headerSize){
        this.headerSize=headerSize;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }


    @Override
    public int getItemCount() {
        // A null backing list gives zero rows instead of throwing.
        return mDynamicEntities == null ? 0 : mDynamicEntities.size();
    }

    public ThemeEntity getItem(int position) {
        // Returns null for any out-of-range index instead of throwing. This covers the negative
        // values holders produce, for example getAdapterPosition's NO_POSITION (-1) with
        // headerSize 0 gives -1, and it also covers an empty list.
        return position >= 0 && position <= getItemCount() - 1&&getItemCount()!=0 ? mDynamicEntities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items move.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int layId = R.layout.recyclerview_circle_details2_vote;
        RecyclerView.ViewHolder holder;
        // Inflated without a parent, so the layout_* attributes on the XML root are not resolved
        // against viewGroup.
        View convertView = View.inflate(viewGroup.getContext(), layId, null);
        holder = new VoteViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The unchecked cast is safe only because onCreateViewHolder always builds a
        // VoteViewHolder.
        initVoteData((VoteViewHolder) viewHolder, i);
    }

    /**
     * Rebinds every part of a recycled row: name, time, avatar, caption, media, vote count, and
     * the option rows rebuilt from scratch. An out-of-range position or a null entity returns
     * before any view is touched.
     */
    protected void initVoteData(final VoteViewHolder holder, int position) {
        if (mDynamicEntities == null || position >= mDynamicEntities.size())
            return;
        final ThemeEntity dynamicEntity = mDynamicEntities.get(position);
        if (dynamicEntity == null)
            return;
        // set user name
        holder.title.setText(dynamicEntity.getMemberName());
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIClickItem != null) {
                    mIClickItem.onClickUser(dynamicEntity);
                }
            }
        });

        /*** set time ***/
        holder.time.setText(dynamicEntity.getConvert_time());

        /*** set head ***/
        // Get the avatar url
        if (StringUtils.isEmpty(dynamicEntity.getSmallHeaderUrl())) {
            String headerUrl = StringUtils.getFormattedPicUrl(dynamicEntity.getHeaderUrl(), holder.avatar.getLayoutParams().width, holder.avatar.getLayoutParams().height);
            dynamicEntity.setSmallHeaderUrl(headerUrl);
        }
        String header_url = dynamicEntity.getSmallHeaderUrl();

        // update avatar by default image
        if (!StringUtils.isEmpty(header_url)) {
            Uri uri = Uri.parse(header_url);
            // Both branches load through Glide with a circle crop. When there is no URL, the
            // default avatar resource itself is loaded so it is still cropped to a circle.
            Glide.with(mActivity).load(uri).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .bitmapTransform(new CropCircleTransformation(mActivity))
                    .placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(holder.avatar);
        } else {
            Glide.with(mActivity).load(StringUtils.getResourceUri(mActivity, R.mipmap.default_avatar))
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

        /*** set caption ***/
        final String caption = dynamicEntity.getContent();

        // An empty caption hides the description view. A recycled row must not keep showing the
        // previous post's text.
        if (!TextUtils.isEmpty(caption)) {
            CharSequence spannedCaption = null;
            // The emoji-converted caption is stored on the entity with setHtmlCaption, so the
            // conversion runs only on the first bind of each entity. The view always reads the
            // stored copy.
            if (dynamicEntity.getHtmlCaption() == null) {
                spannedCaption = StringUtils.emojiCharsequence(caption);
                dynamicEntity.setHtmlCaption(spannedCaption);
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

        //media
        initVoteMedia(holder, dynamicEntity);
        // The label reads "N people took part in the vote", where N comes from getAllNum_pri. The
        // tap handler below refreshes it with the same format.
        holder.voteNumTv.setText(dynamicEntity.getAllNum_pri() + "人参与投票");

        // Option rows are created fresh on each bind, so the rows left by the previous item of a
        // recycled holder are removed first.
        holder.voteLin.removeAllViews();

        // The colour pair is chosen once per entity and stored, so a post keeps the same bar
        // colours across rebinds. Index 0 colours the option that was voted for and index 1
        // colours every other option.
        int[] color = dynamicEntity.getBgColor();
        if (color == null) {
            dynamicEntity.setBgColor(ToolUtils.getVoteColorBg());
        }
        final int[] bgColor = dynamicEntity.getBgColor();
        // With no options the method returns here, leaving the option area empty because it was
        // cleared above.
        if (dynamicEntity.getOption() == null || dynamicEntity.getOption().size() == 0)
            return;
        for (int m = 0; m < dynamicEntity.getOption().size(); m++) {
            RelativeLayout re = new RelativeLayout(mActivity);
            final Option option = dynamicEntity.getOption().get(m);
            // Each option row is 43dp tall, with a 10dp gap between rows and 10dp below the last
            // row. For three options the top margins are 0, 10 and 10, and the third row also gets
            // a bottom margin of 10.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ToolUtils.dip2px(mActivity, 43));
            if (m > 0)
                lp.topMargin = ToolUtils.dip2px(mActivity, 10);
            if (m == dynamicEntity.getOption().size() - 1)
                lp.bottomMargin = ToolUtils.dip2px(mActivity, 10);
            re.setLayoutParams(lp);
            // A non-empty support list marks the post as already voted. Its rows show filled bars
            // and percentages and have no click handler. Otherwise rows are white with hidden bars
            // and rates, and each row casts a vote when tapped.
            if (dynamicEntity.getSupportList() != null && dynamicEntity.getSupportList().length != 0) {
                re.setBackgroundResource(R.color.transparent);
                View aniView;
                if (option.isVote_pri())
                    aniView = getAniView(bgColor[0], View.VISIBLE);
                else aniView = getAniView(bgColor[1], View.VISIBLE);
                re.addView(aniView);
                // The pivot sits on the left edge, so scaling the full-width bar grows it from the
                // left. A rate of 0.75 fills three quarters of the row.
                aniView.setPivotX(0);
                aniView.setScaleX(dynamicEntity.getOption().get(m).getRate());
                // Voted rows use the wide 33dp padding so the label stays clear of the
                // right-aligned rate text.
                TextView tv = getVoteTextView(option.getSummary(), R.color.txt_333333, true);
                re.addView(tv);
                TextView tvR = getRateTextView(option.getRateStr(), View.VISIBLE);
                re.addView(tvR);
                holder.voteLin.addView(re);

            } else {
                re.setBackgroundResource(R.drawable.bg_vote_white);
                // A colourless, invisible bar placeholder. The tap handler colours it, animates it
                // and makes it visible.
                View aniView = getAniView(0, View.INVISIBLE);
                re.addView(aniView);
                TextView tv = getVoteTextView(option.getSummary(), R.color.txt_1576ee, false);
                re.addView(tv);
                TextView tvR = getRateTextView(option.getRateStr(), View.INVISIBLE);
                re.addView(tvR);
                // The loop index copied into the listener. It selects the chosen option and
                // decides which bar gets the highlight colour.
                final int finalM = m;
                re.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Three guards run in order before any state changes: a repeated tap
                        // within a second, no network (shows a toast), and not logged in (opens
                        // login).
                        if (TimeUtils.isFastClick_1s())
                            return;

                        if (!DeviceUtils.CheckNetwork(mActivity)) {
                            ToastUtil.show(mActivity, R.string.bad_network_state);
                            return;
                        }
                        if (!UserUtil.isLogin()) {//if donot login,goto login activity
                            GoPageUtil.jumpToLogin(mActivity);
                            return;
                        }
                        // The local tallies change before the listener is told, so the row shows
                        // results at once. The support list is replaced by only the chosen
                        // option's id, which makes later rebinds of this entity take the voted
                        // branch.
                        dynamicEntity.setAllNum_pri(dynamicEntity.getAllNum_pri() + 1);
                        holder.voteNumTv.setText(dynamicEntity.getAllNum_pri() + "人参与投票");
                        Option option1 = dynamicEntity.getOption().get(finalM);
                        option1.setVote_pri(true);
                        int[] ss = {option1.getID()};
                        dynamicEntity.setSupportList(ss);
                        option1.setVotes(option1.getVotes() + 1);
                        for (Option option : dynamicEntity.getOption()) {
                            // Each option's rate is its share of the new total, kept to two
                            // decimals. With 3 votes out of 4, 3*100/4 = 75, so the rate is 0.75
                            // and the label is "75%". The label is capped at 100%.
                            double c = Math.round(option.getVotes() * 100 / dynamicEntity.getAllNum_pri()) / 100.0;
                            option.setRate((float) c);
                            int r = (int) Math.round(c * 100);
                            if (r > 100)
                                r = 100;
                            String rate = r + "%";
                            option.setRateStr(rate);
                        }

                        // The vote is only handed to the listener. This method sends nothing
                        // anywhere itself.
                        if (mIClickItem != null) {
                            mIClickItem.onClickVote(dynamicEntity, dynamicEntity.getOption().get(finalM).getID());
                        }
                        // Walks the rows by index and pairs row i with option i. This holds
                        // because rows were added in option order and voteLin contains only those
                        // rows.
                        for (int i = 0; i < holder.voteLin.getChildCount(); i++) {
                            View v1 = holder.voteLin.getChildAt(i);
                            if (v1 instanceof RelativeLayout) {
                                // Removing every row's listener and white background turns all
                                // rows into result rows, so no second vote can be cast from this
                                // bind.
                                v1.setOnClickListener(null);
                                v1.setBackgroundResource(R.color.transparent);
                                for (int j = 0; j < ((RelativeLayout) v1).getChildCount(); j++) {
                                    View t = ((RelativeLayout) v1).getChildAt(j);
                                    if (t instanceof TextView) {
                                        ((TextView) t).setTextColor(mActivity.getResources().getColor(R.color.txt_333333));
                                        // Child views are found by the tags "rate", "vote" and
                                        // "ani" set in the factory methods below. Renaming a tag
                                        // there breaks this update.
                                        if (t.getTag() != null && t.getTag().toString().equals("rate")) {
                                            t.setVisibility(View.VISIBLE);
                                            ((TextView) t).setText(StringUtils.noNull(dynamicEntity.getOption().get(i).getRateStr()));
                                        }
                                        // Widens the label padding to 33dp, matching what
                                        // getVoteTextView gives voted rows, so the label does not
                                        // overlap the rate text that is now visible.
                                        if (t.getTag() != null && t.getTag().toString().equals("vote")) {
                                            ((TextView) t).setPadding(ToolUtils.dip2px(mActivity, 33), 0, ToolUtils.dip2px(mActivity, 33), 0);
                                        }
                                    } else {
                                        if (t.getTag() != null && t.getTag().toString().equals("ani")) {
                                            t.setPivotX(0);
                                            // The chosen option gets colour 0 of the stored pair
                                            // and every other option gets colour 1, the same rule
                                            // the voted branch uses on rebind.
                                            if (finalM == i)
                                                t.setBackgroundResource(bgColor[0]);
                                            else t.setBackgroundResource(bgColor[1]);
                                            // Animates scaleX from 0 to the option's new rate over
                                            // 400 ms. The update listener applies the animated
                                            // value to the same bar.
                                            final ObjectAnimator anim = ObjectAnimator.ofFloat(t, "scaleX", 0, dynamicEntity.getOption().get(i).getRate()).setDuration(400);
                                            anim.start();
                                            t.setVisibility(View.VISIBLE);
                                            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                                @Override
                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                    float cVal = (Float) animation.getAnimatedValue();
                                                    t.setScaleX(cVal);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

                holder.voteLin.addView(re);
            }
        }
    }


    /**
     * 选项文本
     */
    private TextView getVoteTextView(String text, int color, boolean padding) {
        TextView tv = new TextView(mActivity);
        tv.setTag("vote");
        RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv.setLayoutParams(tvLp);
        tv.setTextColor(mActivity.getResources().getColor(color));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setText(StringUtils.noNull(text));
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER);
        if (padding) {
            tv.setPadding(ToolUtils.dip2px(mActivity, 33), 0, ToolUtils.dip2px(mActivity, 33), 0);
        } else {
            tv.setPadding(ToolUtils.dip2px(mActivity, 5), 0, ToolUtils.dip2px(mActivity, 5), 0);
        }
        return tv;
    }


    /**
     * 投票选项进度
     */
    private TextView getRateTextView(String text, int visibility) {
        TextView tvR = new TextView(mActivity);
        tvR.setTag("rate");
        RelativeLayout.LayoutParams tvRLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvRLp.rightMargin = ToolUtils.dip2px(mActivity, 3);
        tvRLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvRLp.addRule(RelativeLayout.CENTER_VERTICAL);
        tvR.setLayoutParams(tvRLp);
        tvR.setTextColor(mActivity.getResources().getColor(R.color.txt_333333));
        tvR.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvR.setText(StringUtils.noNull(text));
        tvR.setVisibility(visibility);
        return tvR;
    }


    /**
     * 动画显示层
     */
    private View getAniView(int color, int visibility) {
        View aniView = new View(mActivity);
        aniView.setTag("ani");
        RelativeLayout.LayoutParams aniLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ToolUtils.dip2px(mActivity, 43));
        aniLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        aniView.setLayoutParams(aniLp);
        if (color > 0)
            aniView.setBackgroundResource(color);
        aniView.setVisibility(visibility);
        return aniView;
    }


    /**
     * Holds one row's views and runs its inline video. As a VideoCacheController it receives cache
     * callbacks from VideoDownloader. As a PlayableViewHolder it is driven from outside through
     * playAllNetVideo, stopVideo and pauseVideo.
     */
    public class VoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
            ,VideoDownloader.VideoCacheController,PlayableViewHolder {

        public ImageView avatar;
        public ImageView video_sign;
        public TextView title;
        public TextView time;
        public TextView description;
        public LinearLayout voteLin;
        public TextView voteNumTv;
        public RelativeLayout photo_grid;
        public RelativeLayout frame;
        public RelativeLayout media;
        public View uhdr_down_verti;
        public View uhdr_up_verti;

        /**
         * Downloader for the current streaming play. playVideo finishes the old one before
         * creating a replacement, so a holder keeps at most one.
         */
        VideoDownloader videoDownloader;
        /**
         * Position to resume from, in milliseconds. The -1004 error handler sets it, and
         * readyToPlay uses it and then resets it to 0.
         */
        int playPosition;

        public VoteViewHolder(View convertView) {
            super(convertView);
            avatar = (ImageView) convertView.findViewById(R.id.avatar);
            video_sign = (ImageView) convertView.findViewById(R.id.video_sign);
            title = (TextView) convertView.findViewById(R.id.title);
            time = (TextView) convertView.findViewById(R.id.time);
            description = (TextView) convertView.findViewById(R.id.description);
            voteLin = (LinearLayout) convertView.findViewById(R.id.voteLin);
            voteNumTv = (TextView) convertView.findViewById(R.id.voteNumTv);
            photo_grid = (RelativeLayout) convertView.findViewById(R.id.photo_grid);
            frame = (RelativeLayout) convertView.findViewById(R.id.video_frame);
            media=(RelativeLayout)convertView.findViewById(R.id.media);

            uhdr_up_verti = convertView.findViewById(R.id.uhdr_up_verti);
            uhdr_down_verti = convertView.findViewById(R.id.uhdr_down_verti);

            // Tags the row's root view with its holder so the holder can be looked up from the
            // view.
            convertView.setTag(this);
        }


        @Override
        public void onClick(View v) {
            if (CircleVoteAdapter.this.mIClickItem != null) {
                // Sends the entity at the headerSize-adjusted position. getItem returns null when
                // that index is out of range, and the listener then receives null.
                CircleVoteAdapter.this.mIClickItem.onClickDetail(CircleVoteAdapter.this.getItem(getAdapterPosition()-headerSize));
            }
        }

        /**
         * The loading image lives inside the bottom mask, so this only works after addBottomMask.
         * Without the mask getLoading returns null and nothing happens.
         */
        private void startAnimation() {
            ImageView loadingCircles = getLoading();
            if (loadingCircles != null) {
                loadingCircles.setVisibility(View.VISIBLE);
                loadingCircles.setBackgroundResource(R.drawable.loading_preview);
                AnimationDrawable anim = (AnimationDrawable) loadingCircles.getBackground();
                anim.start();
            }
        }

        private void stopAnimation() {
            ImageView loadingCircles = getLoading();
            if (loadingCircles != null) {
                // Reads back the AnimationDrawable that startAnimation set as the background, and
                // stops it only if it is running.
                AnimationDrawable anim = (AnimationDrawable) loadingCircles.getBackground();
                if (anim.isRunning()) {
                    anim.stop();
                }
                loadingCircles.setVisibility(View.GONE);
            }
        }
        /**
         * A self-rescheduling tick. While a video view exists in frame, it writes the current play
         * position into the duration label every 200 ms. It stops when the view is gone or when
         * the handler's callbacks are removed.
         */
        Runnable updatePositionRunnable=new Runnable() {
            @Override
            public void run() {
                ScalableVideoView mVideoView = (ScalableVideoView) frame.findViewById(R.id.mediaPlayView);
                if(mVideoView!=null){
                    if(getDuration()!=null){
                        getDuration().setVisibility(View.VISIBLE);
                        getDuration().setText(TimeUtils.getMediaplayDuartion(mVideoView.getUpdatedPosition()));//update play position every 200ms
                    }
                    mHandler.postDelayed(this, 200);
                }
            }
        };
        /**
         * Set when the user taps the playing frame. pauseVideo reads it to keep the video badge
         * hidden after playback has been handed to the listener.
         */
        boolean clicked=false;
        /**
         * Runs once the player is prepared. It shows the frame, plays once with the sound muted,
         * seeks to playPosition if one was saved, and then clears it. A tap on the frame stops the
         * download and passes the current position to onClickVideo, but only when url is non-null.
         */
        private void readyToPlay(String url) {
            ScalableVideoView videoView=(ScalableVideoView)frame.findViewById(R.id.mediaPlayView);
            clicked=false;
            frame.setVisibility(View.VISIBLE);
            videoView.setLooping(false);//just play ones.
            videoView.setVolume(0, 0);//just play no audio.
            if(playPosition>0)
            videoView.seekTo(playPosition);
            videoView.start();
            playPosition=0;
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mIClickItem!=null&&url!=null){
                        clicked=true;
                        stopDownloading();
                        mIClickItem.onClickVideo(getVideoItem(),videoView.getCurrentPosition());
                    }
                }
            });

        }
        /**
         * The first media item's URL is both the cache key and the source. It is null when the
         * item or its media is missing, and playVideo then returns without doing anything.
         */
        private String getVideoKey(){
            ThemeEntity dynamicEntity=CircleVoteAdapter.this.getItem(getAdapterPosition()-headerSize);
            if(dynamicEntity!=null&&dynamicEntity.getMediaList()!=null&&dynamicEntity.getMediaList().size()!=0){
                String url=dynamicEntity.getMediaList().get(0).getUrl();
                return url;
            }
            return null;
        }
        /**
         * Supplies the first media item for onClickVideo, or null when the entity has no media.
         */
        private MediaItem getVideoItem(){
            ThemeEntity dynamicEntity=CircleVoteAdapter.this.getItem(getAdapterPosition()-headerSize);
            if(dynamicEntity.getMediaList()!=null&&dynamicEntity.getMediaList().size()!=0){
                MediaItem imageUrl = dynamicEntity.getMediaList().get(0);
                return imageUrl;
            }
            return null;
        }
        /**
         * Autoplay is allowed on Wi-Fi, or on any network when the data-saving setting is off.
         */
        public boolean isDirectPlayVideo(){
            return DeviceUtils.isWifi(mActivity)||!SettingUtils.getIsSaveDataUsage();
        }
        public boolean isNetworkAvaiable(){
             return DeviceUtils.CheckNetwork(mActivity);
        }
        @Override
        public void playAllNetVideo(final boolean downloadVideo) {
            if(getAdapterPosition()-headerSize<0){
                return;
            }
            if(isDirectPlayVideo()) {
                RelativeLayout oldMask=(RelativeLayout)media.findViewById(R.id.accordion);
                if(oldMask!=null) {
                    media.removeView(oldMask);
                }
                playVideo(downloadVideo);
            }else if(isNetworkAvaiable()){
                // After confirmation there is no overlay; playback waits for a tap on the video
                // badge.
                if(is_none_wifi_toasted){
                    video_sign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //已经确认过流量提示,点击直接播放
                            playVideo(downloadVideo);
                        }
                    });
                }else {
                    RelativeLayout oldMask=(RelativeLayout)media.findViewById(R.id.accordion);
                    if(oldMask!=null) {
                        media.removeView(oldMask);
                    }
                    // The mask gets the id accordion so this method and initVoteMedia can find and
                    // remove it, which keeps at most one prompt mask inside media.
                    final RelativeLayout mask=(RelativeLayout)mActivity.getLayoutInflater().inflate(R.layout.video_mask2, null);
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mask.setId(R.id.accordion);
                    mask.setLayoutParams(params);
                    media.addView(mask);
                    ImageView none_wifi=(ImageView)mask.findViewById(R.id.video_none_wifi);
                    none_wifi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming removes the overlay, starts playback and sets the static
                            // flag, so later rows skip the overlay.
                            media.removeView(mask);
                            playVideo(downloadVideo);
                            is_none_wifi_toasted=true;
                        }
                    });
                }
            }
        }

        /**
         * Deletes a cache file that failed to load so the next playVideo does not treat it as a
         * complete cache again. The return value of delete is not checked.
         */
        private void deleteErrorFile(String path) {
            File file=new File(path);
            file.delete();
            L.d("video", "delete error file:"+path);
        }

        /**
         * direct true streams and caches through VideoDownloader; false plays the remote URL
         * directly. In both cases a complete local cache file is used first if one exists. Every
         * call throws away the old view and builds a new ScalableVideoView in frame.
         */
        private void playVideo(boolean direct){
            final String videoKey=getVideoKey();
            if(TextUtils.isEmpty(videoKey)){
                return;
            }
            String remoteUrl=MediaUtils.getRemoteUrl(videoKey);
            {
                // Shows the mask and the loading animation first. The thumbnail grid stays visible
                // and frame stays hidden until the surface is available and the player is
                // prepared.
                onCacheLoading();
                video_sign.setVisibility(View.GONE);
                photo_grid.setVisibility(View.VISIBLE);
                frame.setVisibility(View.GONE);
                frame.removeAllViews();
                L.d("video", "frame remove all views");
                final ScalableVideoView mVideoView = new ScalableVideoView(mActivity);
                mVideoView.setScalableType(ScalableType.values()[3]);
                // Every other method finds the current player inside frame by the id
                // mediaPlayView.
                mVideoView.setId(R.id.mediaPlayView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mVideoView.setLayoutParams(params);
                frame.addView(mVideoView);
                L.d("video", " add new ScalableVideoView to frame. for play.  status:"+mVideoView.getStatus());
                //check local cache complete
                String localCompleteUrl=MediaUtils.getCompleteLocalUrl(videoKey);

                File cacheFile=new File(localCompleteUrl);
                // Sources are tried in this order: a complete cache file, then streaming with
                // caching when direct is true, then the remote URL.
                if(cacheFile.exists()){
                    try{

                        mVideoView.setDataSource(localCompleteUrl);
                        L.d("video", " play local file:"+localCompleteUrl);
                        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                onMediaPrepared(videoKey);
                            }
                        });

                    }catch (Exception e){
                        // The failed file is deleted before error 2017 is reported. The retry in
                        // onMediaError then finds no cache file and plays the remote URL.
                        deleteErrorFile(localCompleteUrl);
                        onMediaError(2017,0);//play error
                    }
                }
                //check if use cache
                else if(direct){
                    // No data source is set in this branch. The view is initialised and handed to
                    // the new VideoDownloader as its view-state listener.
                    mVideoView.init();
                    //cache remote
                    if(videoDownloader!=null){
                        videoDownloader.finishVideoDownloader();
                    }
                    videoDownloader = new VideoDownloader(this, videoKey);
                    mVideoView.setViewStateListener(videoDownloader);//cache video stream

                    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            onMediaPrepared(videoKey);
                        }
                    });

                    mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            L.d("video", " circle adapter. error:"+extra);
                            if(extra==-1004){//on error -1004 resume from the local cache
                                // Saves the position so readyToPlay can resume there after
                                // onCacheReady switches the view to the partial cache file.
                                // Returning false leaves the MediaPlayer's default error handling
                                // in place.
                                playPosition=mp.getCurrentPosition();
                                L.d("video", " error -1004. position:"+playPosition);
                                onCacheReady();
                            }
                            return false;
                        }
                    });
                }else{

                    //play remote
                    try {
                        // Plays the remote URL directly with no caching. A failure here reports
                        // 2018, which onMediaError does not retry.
                        mVideoView.setDataSource(remoteUrl);
                        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                onMediaPrepared(videoKey);
                            }
                        });

                    } catch (Exception ioe) {
                        ioe.printStackTrace();
                        onMediaError(2018,0);//play error 二级错误码 18:设置远程播放流
                    }
                }
                mVideoView.setSurfaceMediaListener(new ScalableVideoView.SurfaceForMediaListener() {
                    @Override
                    public void onSurfaceAvailable() {
                        // Ten milliseconds after the surface is ready, it hides the loading
                        // animation, thumbnail and badge and starts the position ticker on the
                        // shared handler.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                VoteViewHolder.this.stopAnimation();
                                    VoteViewHolder.this.photo_grid.setVisibility(View.GONE);
                                    VoteViewHolder.this.video_sign.setVisibility(View.GONE);
                                    mHandler.post(updatePositionRunnable);
                            }
                        },10);
                    }
                });
            }

        }


        @Override
        public void stopVideo() {
            ScalableVideoView mVideoView = (ScalableVideoView) frame.findViewById(R.id.mediaPlayView);
            if (mVideoView != null) {
                L.d("video", " stop video." + "status:" + mVideoView.getStatus());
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

        @Override
        public void pauseVideo() {
            ScalableVideoView mVideoView = (ScalableVideoView) frame.findViewById(R.id.mediaPlayView);
            if (mVideoView != null) {
                L.d("video", " pause video." + "status:" + mVideoView.getStatus());
                mVideoView.pause();
                photo_grid.setVisibility(View.VISIBLE);
                video_sign.setVisibility(View.VISIBLE);
                stopAnimation();
                resetCacheListener();
                mHandler.removeCallbacksAndMessages(null);
                if (getDuration() != null) {
                    getDuration().setVisibility(View.GONE);
                }
                if(clicked){
                    video_sign.setVisibility(View.GONE);
                }

            }
        }
        /**
         * Safe to call before any streaming play, since it is skipped when no downloader exists.
         */
        public void stopDownloading(){
            if(videoDownloader!=null){
                videoDownloader.finishVideoDownloader();
            }
        }
        public void resetCacheListener() {
            if(videoDownloader!=null){
                videoDownloader.setCacheListener(null);
            }
        }

        @Override
        public void onCacheReady() {
            ScalableVideoView mVideoView = (ScalableVideoView) frame.findViewById(R.id.mediaPlayView);
            L.d("video", " on cache ready.");
            if (mVideoView != null) {
                try {
                    String localUnComplete=MediaUtils.getUnCompleteLocalUrl(getVideoKey());
                    mVideoView.setCacheSource(localUnComplete);// play the incomplete local cache file
                } catch (IOException ioe) {
                    L.e("video", ioe == null ? " on media prepare async exception " : ioe.getMessage());
                    onMediaError(2016, 0);//read local un complete cache file occur IOException
                }
            }
        }

        /**
         * Adds the mask only when none exists. It holds the duration and loading views that
         * getDuration and getLoading look up.
         */
        private void addBottomMask() {
            if (media.findViewById(R.id.bottomView) == null) {
                RelativeLayout mask = (RelativeLayout)mActivity.getLayoutInflater().inflate(R.layout.video_mask, null);
                mask.setId(R.id.bottomView);
                media.addView(mask);
            }
        }

        private TextView getDuration(){
            // Returns null when there is no bottom mask, so every caller checks for null before
            // touching the label.
            return media.findViewById(R.id.bottomView)!=null? (TextView)media.findViewById(R.id.bottomView).findViewById(R.id.duration):null;
        }
        private ImageView getLoading(){
            return media.findViewById(R.id.bottomView)!=null? (ImageView)media.findViewById(R.id.bottomView).findViewById(R.id.loading):null;
        }
        private void removeBottomMask(){
            if(media.findViewById(R.id.bottomView)!=null)
            media.removeView(media.findViewById(R.id.bottomView));
        }
        @Override
        public void onCacheLoading() {
            addBottomMask();
            startAnimation();
        }

        @Override
        public void onCacheUpdate(int cachePercent) {
            L.d("video", " on cache update."+cachePercent);

        }

        /**
         * Continues only if the view in frame still has a MediaPlayer. Otherwise it hides frame so
         * the thumbnail stays on screen.
         */
        public void onMediaPrepared(String videokey) {
                    ScalableVideoView view=(ScalableVideoView)frame.findViewById(R.id.mediaPlayView);
                    if(view!=null&&view.getMediaPlayer()!=null){
                        readyToPlay(videokey);
                    }else {
                        L.d("video", "!!!!!!!!!!!!!!!!video View: media play is null. prepare ready");
                        frame.setVisibility(View.GONE);
                    }
        }
        /**
         * Returns the row to its thumbnail state and removes the player view. Only the position
         * ticker is cancelled, so the handler's other callbacks remain.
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
                    // Every error path but a failed remote source (2018) ends by retrying through
                    // playVideo(false). That skips the streaming-cache branch and plays the remote
                    // URL, unless a complete cache file exists.
                    if (what != 2018) {
                        playVideo(false);//play error, use remote url play
                    }
        }
    }



    /**
     * Every click path reads this field when the click happens, so it can be set or replaced after
     * binding.
     */
    public void setIClickItem(IClickItem IClickItem) {
        mIClickItem = IClickItem;
    }

    public interface IClickItem {
        /**
         * Receives the tapped index, the entity's media type, and the list PhotoGrid.subListMedias
         * returns for a limit of 4.
         */
        void onClickPhoto(final int position, final int mediaType,final List<MediaItem> medias);

        /**
         * The start position is 0 for grid taps and the current play position for taps on the
         * playing frame.
         */
        void onClickVideo(MediaItem url, int position_pri);

        /**
         * Called after the entity's counts, rates and support list have already been updated
         * locally.
         */
        void onClickVote(ThemeEntity dynamicEntity, int optionId);

        void onClickDetail(ThemeEntity dynamicEntity);

        void onClickUser(ThemeEntity dynamicEntity);
    }

    /**
     * @return the width of the description text
     */
    private int getDiscriptionWidth() {
        float leftWidth = 0.0f;
        leftWidth += mActivity.getResources().getDimension(R.dimen.topic_list_logo_width);
        leftWidth += mActivity.getResources().getDimension(R.dimen.topic_list_logo_left_margin);
        leftWidth += mActivity.getResources().getDimension(R.dimen.topic_list_title_margin_left);
        leftWidth += mActivity.getResources().getDimension(R.dimen.topic_list_description_margin_right);
        return (int) (DisplayUtils.getScreenWidth(mActivity) - leftWidth);
    }

    /**
     * Shared by all instances and computed once. A photo width of zero means the sizes are not
     * computed yet, and initVoteMedia skips the grid in that case.
     */
    static int topic_list_photo_width = 0;
    static int topic_list_photo_height = 0;
    static int topic_list_promotion_height = 0;

    static int video_default_height = 0;
    static int video_scaled_height = 0;

    /**
     * calculate photo grid layout parameters once
     *
     * @param discription_width discription text width
     */
    void calPhotoGridLayoutParams(int discription_width) {
        // Runs only while the width is still 0, so the first adapter's values stay in use for
        // every later adapter. The video height is three quarters of the width, so 780 gives 585.
        if (topic_list_photo_width == 0) {
            L.d("calculate photo grid width");
            topic_list_photo_width = discription_width;
            topic_list_photo_height = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.topic_list_photo_height);
            topic_list_promotion_height = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.topic_list_promotion_height);

            video_default_height = topic_list_photo_height;
            video_scaled_height = topic_list_photo_width * 3 / 4;
            PhotoGrid.init(topic_list_photo_width, topic_list_photo_height);
        }
    }

    /**
     * Clamps the height between video_default_height and video_scaled_height. With 400 and 585,
     * 300 becomes 400, 700 becomes 585 and 500 stays. If the default were larger than the scaled
     * height, the second check would win.
     */
    private void resetFrameLayoutHeight(View view,int height){
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)view.getLayoutParams();
        lp.height=height;
        if(lp.height<video_default_height){
            lp.height=video_default_height;
        }
        if(lp.height>video_scaled_height){
            lp.height=video_scaled_height;
        }
        view.setLayoutParams(lp);

    }
    /**
     * Resets the height to the photo height on every bind, before setPhotoGrid2 may raise it, so a
     * recycled row does not keep a taller video height.
     */
    private void resetFrameDefaultHeight(View view){
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)view.getLayoutParams();
        lp.height=topic_list_photo_height;
        view.setLayoutParams(lp);
    }


    private void initVoteMedia(final VoteViewHolder holder, final ThemeEntity dynamicEntity){
        int mediaType=dynamicEntity.getType_pri();
        // Types 2, 1026 and 1027 show the video badge; types 3 and 1024 hide the whole media area.
        if(mediaType==2||mediaType==1027||mediaType==1026)
            holder.video_sign.setVisibility(View.VISIBLE);
        else
            holder.video_sign.setVisibility(View.GONE);
        if(mediaType==3||mediaType==1024){
            holder.media.setVisibility(View.GONE);
        }else { holder.media.setVisibility(View.VISIBLE);}
        // Removes the bottom mask, the prompt mask and any player left in a recycled row, so
        // stopVideo and pauseVideo find no player for the new item until playVideo builds one.
        if(holder.media.findViewById(R.id.bottomView) != null)
        holder.media.removeView(holder.media.findViewById(R.id.bottomView));

        RelativeLayout oldMask=(RelativeLayout)holder.media.findViewById(R.id.accordion);
        if(oldMask!=null){
            holder.media.removeView(oldMask);
        }
        holder.frame.removeAllViews();
        L.d("video", "frame remove all views");
        List<MediaItem> circleMediaEntities=dynamicEntity.getMediaList();
        // With no media the grid and media area are hidden. With media, the grid is built only
        // once the static sizes exist.
        if(circleMediaEntities==null||circleMediaEntities.isEmpty()){
            holder.photo_grid.setVisibility(View.GONE);
            holder.photo_grid.setVisibility(View.GONE);
            holder.media.setVisibility(View.GONE);
        }else if(topic_list_photo_width!=0){
            resetFrameDefaultHeight(holder.media);
                setPhotoGrid2(holder,circleMediaEntities,dynamicEntity.getType_pri());
        }
    }

    /**
     * Rebuilds photo_grid from at most the first four items. One item fills the cell. Two sit side
     * by side. Three put one cell on the left and two stacked on its right. Four or more form two
     * rows of two. Each cell gets its own id so later cells and icon overlays can be placed
     * relative to it.
     */
    public void setPhotoGrid2(VoteViewHolder holder, List<MediaItem> circleMediaEntities, int mediaType) {
        holder.photo_grid.removeAllViews();
        int divider = PhotoGrid.divider;

        if (circleMediaEntities.size() == 1) {
            final MediaItem circleMediaEntity = circleMediaEntities.get(0);
            SimpleDraweeView simpleDraweeView = PhotoGrid.createFullSizeView(mActivity);
            PhotoGrid.setImageViewMargin(simpleDraweeView, 0, 0, 0, 0);
            simpleDraweeView.setLayoutParams(new RelativeLayout.LayoutParams(topic_list_photo_width, topic_list_photo_height));

            // A single portrait item (height greater than width, width above 0) of type 2, 4, 1026
            // or 1027 gets video_scaled_height for both the media area and the image. For example,
            // 720x1280 qualifies and 1280x720 keeps the photo height.
            if ((mediaType == 2 || mediaType == 4 || mediaType == 1027 || mediaType == 1026)
                    && circleMediaEntity.getWidth() > 0 && circleMediaEntity.getHeight() > circleMediaEntity.getWidth())
            {
                resetFrameLayoutHeight(holder.media,video_scaled_height);
                simpleDraweeView.setLayoutParams(new RelativeLayout.LayoutParams(topic_list_photo_width, video_scaled_height));
            }

            simpleDraweeView.setId(R.id.id_layout);
            setDisplayAction(simpleDraweeView,mediaType,0,circleMediaEntities);
            holder.photo_grid.addView(simpleDraweeView);
            // Items of type 4 get the PhotoGrid.createGifIcon overlay, anchored by the id of their
            // cell. The same check follows each cell below.
            if(circleMediaEntities.get(0).getType()==4){
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity,R.id.id_layout));
            }
        } else if (circleMediaEntities.size() == 2) {
            SimpleDraweeView imageView1 = PhotoGrid.createHalfSizeView2(mActivity);
            PhotoGrid.setImageViewMargin(imageView1, 0, 0, divider, 0);
            imageView1.setId(R.id.id_publish_photo_btnMore);
            setDisplayAction(imageView1,mediaType,0,circleMediaEntities);
            holder.photo_grid.addView(imageView1);
            if(circleMediaEntities.get(0).getType()==4){
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity,R.id.id_publish_photo_btnMore));
            }
            SimpleDraweeView imageView2 = PhotoGrid.createHalfSizeView2(mActivity);
            PhotoGrid.setImageViewMargin(imageView2, divider, 0, 0, 0);
            imageView2.setId(R.id.id_layout);
            ((RelativeLayout.LayoutParams) imageView2.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.id_publish_photo_btnMore);
            setDisplayAction(imageView2,mediaType,1,circleMediaEntities);
            holder.photo_grid.addView(imageView2);
            if(circleMediaEntities.get(1).getType()==4){
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity,R.id.id_layout));
            }
        } else if (circleMediaEntities.size() == 3) {

            SimpleDraweeView imageView1 = PhotoGrid.createHalfSizeView2(mActivity);
            PhotoGrid.setImageViewMargin(imageView1, 0, 0, divider, 0);
            imageView1.setId(R.id.id_publish_photo_btnMore);
            setDisplayAction(imageView1,mediaType,0,circleMediaEntities);
            holder.photo_grid.addView(imageView1);
            if(circleMediaEntities.get(0).getType()==4){
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity,R.id.id_publish_photo_btnMore));
            }
            SimpleDraweeView imageView2 = PhotoGrid.createOneQuarterSizeView(mActivity);
            // The right-hand pair is stacked: the upper cell is aligned to the top and the lower
            // cell is placed below it, both right of the left cell.
            PhotoGrid.setImageViewMargin(imageView2, divider, 0, 0, divider);
            imageView2.setId(R.id.id_index_gallery_item_image);
            ((RelativeLayout.LayoutParams) imageView2.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.id_publish_photo_btnMore);
            ((RelativeLayout.LayoutParams) imageView2.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            setDisplayAction(imageView2,mediaType,1,circleMediaEntities);
            holder.photo_grid.addView(imageView2);
            if(circleMediaEntities.get(1).getType()==4){
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity,R.id.id_index_gallery_item_image));
            }
            SimpleDraweeView imageView3 = PhotoGrid.createOneQuarterSizeView(mActivity);
            PhotoGrid.setImageViewMargin(imageView3, divider, divider, 0, 0);
            imageView3.setId(R.id.id_layout);
            ((RelativeLayout.LayoutParams) imageView3.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.id_publish_photo_btnMore);
            ((RelativeLayout.LayoutParams) imageView3.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.id_index_gallery_item_image);
            setDisplayAction(imageView3,mediaType,2,circleMediaEntities);
            holder.photo_grid.addView(imageView3);
            if(circleMediaEntities.get(2).getType()==4){
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity,R.id.id_layout));
            }
        } else if (circleMediaEntities.size() >= 4) {
            SimpleDraweeView imageView1 = PhotoGrid.createOneQuarterSizeView(mActivity);
            PhotoGrid.setImageViewMargin(imageView1, 0, 0, divider, divider);
            imageView1.setId(R.id.publish_item_grid_image);
            setDisplayAction(imageView1,mediaType,0,circleMediaEntities);
            holder.photo_grid.addView(imageView1);
            if(circleMediaEntities.get(0).getType()==4){
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity,R.id.publish_item_grid_image));
            }
            SimpleDraweeView imageView2 = PhotoGrid.createOneQuarterSizeView(mActivity);
            PhotoGrid.setImageViewMargin(imageView2, divider, 0, 0, divider);
            imageView2.setId(R.id.id_city);
            ((RelativeLayout.LayoutParams) imageView2.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.publish_item_grid_image);
            ((RelativeLayout.LayoutParams) imageView2.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            setDisplayAction(imageView2,mediaType,1,circleMediaEntities);
            holder.photo_grid.addView(imageView2);
            if(circleMediaEntities.get(1).getType()==4){
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity,R.id.id_city));
            }
            SimpleDraweeView imageView3 = PhotoGrid.createOneQuarterSizeView(mActivity);
            PhotoGrid.setImageViewMargin(imageView3, 0, divider, divider, 0);
            imageView3.setId(R.id.id_index_gallery_item_image);
            ((RelativeLayout.LayoutParams) imageView3.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ((RelativeLayout.LayoutParams) imageView3.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.publish_item_grid_image);
            setDisplayAction(imageView3,mediaType,2,circleMediaEntities);
            holder.photo_grid.addView(imageView3);
            if(circleMediaEntities.get(2).getType()==4){
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity,R.id.id_index_gallery_item_image));
            }
            SimpleDraweeView imageView4 = PhotoGrid.createOneQuarterSizeView(mActivity);
            PhotoGrid.setImageViewMargin(imageView4, divider, divider, 0, 0);
            imageView4.setId(R.id.id_layout);
            ((RelativeLayout.LayoutParams) imageView4.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.id_city);
            ((RelativeLayout.LayoutParams) imageView4.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.id_index_gallery_item_image);
            setDisplayAction(imageView4,mediaType,3,circleMediaEntities);
            holder.photo_grid.addView(imageView4);
            if (circleMediaEntities.get(3).getType() == 4) {
                holder.photo_grid.addView(PhotoGrid.createGifIcon(mActivity, R.id.id_layout));
            }
        }
        // Shows the grid again in case an earlier bind of an item without media hid it.
        holder.photo_grid.setVisibility(View.VISIBLE);
    }
    /**
     * Loads the thumbnail at the cell's layout size, so the size has to be set before this call,
     * as the single-item case does. Types 2, 1026 and 1027 open the video with start 0; all other
     * types report the photo index.
     */
    private void setDisplayAction(SimpleDraweeView imageView,final int mediaType,final int position,final List<MediaItem> mediaItems){
        String mediaUrl=PhotoGrid.getFormattedImageUrl(mediaItems.get(position), imageView.getLayoutParams());
        DisplayUtils.setDraweeView(mediaUrl, imageView.getLayoutParams().width, imageView.getLayoutParams().height, imageView);

        if(mediaType == 2 || mediaType == 1026 || mediaType == 1027) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIClickItem != null) {
                        mIClickItem.onClickVideo(mediaItems.get(position), 0);
                    }
                }
            });
        }else {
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
