/*
 * Builds the three sections of a discovery screen for an expandable list: a vote topic, hot
 * circles and hot posts, one header row and one child row per section. The caller hands in the
 * three lists through setData, and each section's child row hosts a grid whose GridAdapter reads
 * the outer lists directly. Group position doubles as the grid type and selects layout, data list
 * and click target. The vote rows are built in code, and after a vote the click handler updates
 * the vote data locally, sends the vote through goVote and animates the result bars without
 * waiting for the server.
 */
package com.lordenix.android.adapters;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.internal.LinkedTreeMap;
import com.lordenix.android.R;
import com.lordenix.android.activities.CircleDetailActivity_;
import com.lordenix.android.activities.CircleVoteDetailActivity_;
import com.lordenix.android.activities.DetailHtmlContentActivity;
import com.lordenix.android.activities.HotChosenActivity_;
import com.lordenix.android.activities.SearchUserOrCircleActivity;
import com.lordenix.android.activities.fragments.FindFragment;
import com.lordenix.android.models.CircleEntity;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.Option;
import com.lordenix.android.models.QueryDynamic;
import com.lordenix.android.models.UserVote;
import com.lordenix.android.models.Vote;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.HeightGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FindListAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * These values equal the group positions 0, 1 and 2, because getChildView passes groupPosition
     * straight into GridAdapter as its type, so reordering the sections means changing these
     * together with FindFragment.groups.
     */
    private final int TYPE_TOPIC = 0;
    private final int TYPE_HOT_CIRCLE = 1;
    private final int TYPE_HOT_DETAIL = 2;

    /**
     * Start as empty lists so the grids can count and bind before any data arrives; setData
     * replaces them wholesale rather than copying into them.
     */
    private List<UserVote> userVotes;
    private List<CircleEntity> topics;
    private List<QueryDynamic> dynamics;

    private HeightGridView gridView;

    public FindListAdapter(Context context) {
        this.context = context;
        userVotes = new ArrayList<>();
        topics = new ArrayList<>();
        dynamics = new ArrayList<>();
    }

    /**
     * A null argument keeps the list already held, so one section can be refreshed by passing null
     * for the others. notifyDataSetChanged makes the list rebind, and each rebind creates new grid
     * adapters that read these fields.
     */
    public void setData(List<UserVote> userVotes, List<CircleEntity> topics, List<QueryDynamic> dynamics) {
        if (userVotes != null) this.userVotes = userVotes;
        if (topics != null) this.topics = topics;
        if (dynamics != null) this.dynamics = dynamics;

        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // The number of sections and their titles both come from FindFragment.groups, so the array
        // must hold at least three entries for the header and grid switches to cover every
        // position.
        return FindFragment.groups.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each section has exactly one child row, which holds the whole grid for that section.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates or reuses a header row, then sets its icon, bottom margin, title and the "more"
        // button target by group position; positions beyond 2 get only a title and a listener that
        // does nothing.
        GroupHoldView groupHoldView;
        if (convertView == null) {
            groupHoldView = new GroupHoldView();
            convertView = LayoutInflater.from(context).inflate(R.layout.find_group_item, parent, false);
            groupHoldView.find_icon_title = (ImageView) convertView.findViewById(R.id.find_icon_title);
            groupHoldView.groupTV = (TextView) convertView.findViewById(R.id.find_title_tv);
            groupHoldView.moreBtn = (Button) convertView.findViewById(R.id.find_more_btn);
            groupHoldView.contentRe = (RelativeLayout) convertView.findViewById(R.id.contentRe);
            // The margin from the layout file is saved once at inflation, because the params
            // object is changed in place below and a recycled header would otherwise no longer
            // hold the original value for section 2 to restore.
            groupHoldView.defaultBottomMargin = ((RelativeLayout.LayoutParams) groupHoldView.contentRe.getLayoutParams()).bottomMargin;
            convertView.setTag(groupHoldView);
        }else {
            groupHoldView = (GroupHoldView) convertView.getTag();
        }
        // The same LayoutParams instance is edited and set back, so each case must assign its own
        // margin or a value from the previous position would leak into a reused header.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) groupHoldView.contentRe.getLayoutParams();
        switch (groupPosition){
            case 0:
                groupHoldView.find_icon_title.setImageResource(R.mipmap.theme_title_icon);
                lp.bottomMargin = 0;
                groupHoldView.contentRe.setLayoutParams(lp);
                break;
            case 1:
                groupHoldView.find_icon_title.setImageResource(R.mipmap.hot_circle_title_icon);
                lp.bottomMargin = DisplayUtils.dip2px(context, 13);
                groupHoldView.contentRe.setLayoutParams(lp);
                break;
            case 2:
                groupHoldView.find_icon_title.setImageResource(R.mipmap.hot_dynamic_detail);
                lp.bottomMargin = groupHoldView.defaultBottomMargin;
                groupHoldView.contentRe.setLayoutParams(lp);
                break;
        }

        groupHoldView.groupTV.setText(FindFragment.groups[groupPosition]);
        // A new listener is set on every bind so the captured groupPosition always matches the row
        // currently shown, even for recycled views.
        groupHoldView.moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                switch (groupPosition) {
                    //进入投票详情
                    case 0:
                        // The vote detail page needs the topic id of the first vote; an empty list
                        // or a topic id of 0 shows the error toast instead of opening a page.
                        if(userVotes == null || userVotes.size() == 0 || userVotes.get(0).getTopicId() == 0){
                            ToastUtil.showToast(FindListAdapter.this.context, FindListAdapter.this.context.getResources().getString(R.string.error_msg));
                        }else {
                            it.putExtra("key_topic_id", userVotes.get(0).getTopicId());
                            GoPageUtil.jumpToActivity(FindListAdapter.this.context, CircleVoteDetailActivity_.class, it);
                            MobclickAgent.onEvent(context, "hw_tp-gd");
                            return;
                        }
                        break;
                    //进入话题
                    case 1:
                        // The search page is opened with searchType 1 as its mode extra.
                        GoPageUtil.jumpToActivity(context, SearchUserOrCircleActivity.class, new Intent().putExtra("searchType", 1));
                        MobclickAgent.onEvent(context, "fx-gdqz");
                        break;
                    //热门动态
                    case 2:
                        // The hot posts page is told which mode to show through the intent action
                        // rather than an extra.
                        it.setAction("action_mode_hot");
                        GoPageUtil.jumpToActivity(context, HotChosenActivity_.class, it);
                        MobclickAgent.onEvent(context, "fx-gdtz");
                        break;
                }
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Each child row holds one grid; groupPosition decides its adapter type, column count and
        // item click handling.
        ChildHoldView childHoldView;
        if (convertView == null) {
            childHoldView = new ChildHoldView();
            convertView = LayoutInflater.from(context).inflate(R.layout.find_group_child_item, parent, false);
            childHoldView.gridView = (HeightGridView) convertView.findViewById(R.id.find_group_child_gridview);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            int marginLeft = DisplayUtils.dip2px(context, 10);
            int marginRight = DisplayUtils.dip2px(context, 10);

            if (groupPosition == 2) {
                marginLeft = DisplayUtils.dip2px(context, 5);
                marginRight = DisplayUtils.dip2px(context, 5);
            }

            if (groupPosition == 0) {
                params1.setMargins(marginLeft, 0, marginRight, 0);
            }else {
                params1.setMargins(marginLeft, DisplayUtils.dip2px(context, 11), marginRight, DisplayUtils.dip2px(context, 5));
            }
            convertView.setTag(childHoldView);
        }else {
            childHoldView = (ChildHoldView) convertView.getTag();
        }

        // A new GridAdapter is made on every bind, so the grid always reflects the lists held at
        // that moment, and a recycled row never keeps an adapter of another section.
        childHoldView.gridAdapter = new GridAdapter(groupPosition);
        // Votes use one column so each vote spans the full width; circles and posts use two.
        if (groupPosition == 0){
            childHoldView.gridView.setNumColumns(1);
        }else {
            childHoldView.gridView.setNumColumns(2);
        }
        childHoldView.gridView.setAdapter(childHoldView.gridAdapter);
        // Only section 1 reacts through this listener; vote options and post cells set their own
        // click listeners inside GridAdapter.getView.
        childHoldView.gridView.setOnItemClickListener(new OnItemClick(groupPosition));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps reach the grid and its item views instead of the
        // expandable list.
        return false;
    }

    /**
     * Cached in the child row's tag so a recycled row skips findViewById.
     */
    public class ChildHoldView {
        HeightGridView gridView;
        GridAdapter gridAdapter;
    }

    /**
     * Cached in the header's tag; defaultBottomMargin keeps the margin read from the layout file
     * at inflation.
     */
    public class GroupHoldView {
        TextView groupTV;
        ImageView find_icon_title;
        Button moreBtn;
        RelativeLayout contentRe;
        int defaultBottomMargin;
    }

    /**
     * Serves one section's cells; type is fixed at construction and picks both the list counted in
     * getCount and the branch used in getView.
     */
    public class GridAdapter extends BaseAdapter {

        private int type;

        public GridAdapter(int type) {
            this.type = type;

            // 200dp converted to pixels, used as the requested size for circle logos and post
            // covers.
            coverWidth = DisplayUtils.dip2px(context,200);

            logoWidth = (int) context.getResources().getDimension(R.dimen.topic_list_chosen_small_logo);
        }

        int coverWidth;
        int logoWidth;

        @Override
        public int getCount() {
            // Any type other than the three constants yields an empty grid.
            switch (type) {
                case TYPE_TOPIC:
                    return userVotes.size();
                case TYPE_HOT_CIRCLE:
                    return topics.size();
                case TYPE_HOT_DETAIL:
                    return dynamics.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class TopicViewHolder {
            TextView voteTitle;
            LinearLayout voteLin;
        }

        /**
         * Binds one cell by type; each branch inflates its own layout and holder, which works
         * because one adapter only ever serves a single type.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            switch (type){
                case TYPE_TOPIC:
                    TopicViewHolder topicViewHolder;
                    if( null == convertView){
                        topicViewHolder = new TopicViewHolder();
                        convertView = LayoutInflater.from(context).inflate(R.layout.find_group_child_grid_item_option, parent, false);
                        topicViewHolder.voteTitle = (TextView) convertView.findViewById(R.id.vote_title);
                        topicViewHolder.voteLin = (LinearLayout) convertView.findViewById(R.id.voteLin);
                        convertView.setTag(topicViewHolder);
                    }else{
                        topicViewHolder = (TopicViewHolder) convertView.getTag();
                    }
                    // The holder's vote row is cleared and rebuilt from scratch on every bind, one
                    // RelativeLayout per option in option order.
                    final UserVote userVote = userVotes.get(position);

                    topicViewHolder.voteTitle.setText(userVote.getContent());
                    // Removing old rows keeps the child index in voteLin equal to the option
                    // index, which the click handler below relies on when it reads
                    // getOption().get(i).
                    topicViewHolder.voteLin.removeAllViews();
                    // Index 0 colours the bar of the chosen option and index 1 colours the bars of
                    // the other options, both here and in the click handler.
                    final int[] bgColor = ToolUtils.getFindVoteColorBg();
                    for (int m = 0; m < userVote.getOption().size(); m++) {
                        RelativeLayout re = new RelativeLayout(context);
                        final Option option = userVote.getOption().get(m);
                        // Each option row is 40dp high; rows after the first get a 5dp gap above,
                        // and the last row also gets 5dp below.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ToolUtils.dip2px(context, 40));
                        if (m > 0) params.topMargin = ToolUtils.dip2px(context, 5);
                        if (m == userVote.getOption().size() - 1)
                            params.bottomMargin = ToolUtils.dip2px(context, 5);
                        re.setLayoutParams(params);

                        // An empty or missing support list means the user has not voted on this
                        // topic yet: the row shows a blue background, a hidden bar and a hidden
                        // rate, and it accepts a vote. Otherwise results are shown and the row has
                        // no listener.
                        if (userVote.getSupportList() == null || userVote.getSupportList().length == 0) {
                            re.setBackgroundResource(R.drawable.bg_vote_blue);
                            // Colour 0 skips setting a background in getAniView; the bar receives
                            // its colour only when the vote animation starts.
                            View aniView = getAniView(0, View.INVISIBLE);
                            re.addView(aniView);

                            TextView tv = getVoteTextView(option.getSummary(), R.color.txt_1f88f3);
                            re.addView(tv);

                            TextView tvR = getRateTextView(option.getRateStr(), View.INVISIBLE);
                            re.addView(tvR);

                            // Copied into finals because the anonymous listener must capture the
                            // option index and this bind's holder.
                            final int finalM = m;
                            final TopicViewHolder holder = topicViewHolder;
                            re.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without login the tap only opens the login page and leaves
                                    // the vote data and rows unchanged.
                                    if (!UserUtil.isLogin()) {
                                        GoPageUtil.jumpToLogin(context);
                                        return;
                                    }
                                    // The request is sent first, and the local data and rows are
                                    // updated right away without waiting for its result.
                                    goVote(userVote, userVote.getOption().get(finalM).getID());

                                    // The total is raised before the rates are computed, so the
                                    // new vote counts in the denominator.
                                    userVote.setAllNum_pri(userVote.getAllNum_pri() + 1);
                                    Option option = userVote.getOption().get(finalM);

                                    // Setting the support list to the chosen option id makes the
                                    // next bind of this vote take the results branch instead of
                                    // the clickable one.
                                    int[] supportList = {option.getID()};
                                    userVote.setSupportList(supportList);

                                    option.setVotes(option.getVotes() + 1);
                                    // k tracks the option index and allR sums the whole-percent
                                    // values given to all options except the last.
                                    int k = 0;
                                    int allR = 0;
                                    // the last option takes the remainder so the rates add up to 100%
                                    for(Option option1 : userVote.getOption()){
                                        if (k == userVote.getOption().size() - 1){
                                            // The last option gets 100 minus the others, so the
                                            // shown percents always total 100. With three options
                                            // of one vote each, the first two get 33 each and the
                                            // last gets 34.
                                            double c = (double) Math.round(100 - allR) / 100;
                                            option1.setRate((float) c);
                                            option1.setRateStr((100 - allR) + "%");
                                        }else {
                                            // The share is rounded to a whole percent and then
                                            // divided by 100 to give a 0..1 rate used as the bar's
                                            // scale; with 2 of 4 votes this gives 50, then 0.5 and
                                            // "50%".
                                            double c = (double) Math.round(option1.getVotes() * 100 / userVote.getAllNum_pri()) / 100;
                                            option1.setRate((float) c);
                                            int r = (int) Math.round(100 * c);
                                            // The whole percent is capped at 100 before it is
                                            // shown and added to allR.
                                            if (r > 100) {
                                                r = 100;
                                            }
                                            option1.setRateStr(r + "%");
                                            allR += r;
                                        }
                                        k++;
                                    }

                                        // Walks the rows already on screen rather than rebuilding
                                        // them, so the results appear in place with animation.
                                        for (int i = 0; i < holder.voteLin.getChildCount(); i++) {
                                            View view = holder.voteLin.getChildAt(i);
                                            if (view instanceof RelativeLayout) {
                                                // Removing each row's listener stops a second tap
                                                // from sending another vote; the background is
                                                // cleared so the coloured bar shows through.
                                                view.setOnClickListener(null);
                                                view.setBackgroundResource(R.color.transparent);
                                                for (int j = 0; j < ((RelativeLayout) view).getChildCount(); j++) {
                                                    final View t = ((RelativeLayout) view).getChildAt(j);
                                                    if (t instanceof TextView) {
                                                        ((TextView) t).setTextColor(context.getResources().getColor(R.color.txt_333333));
                                                        // Only the view tagged "rate" by getRateTextView is
                                                        // made visible and filled; the option label tagged
                                                        // "vote" only changes colour.
                                                        if (t.getTag() != null && t.getTag().toString().equals("rate")) {
                                                            t.setVisibility(View.VISIBLE);
                                                            ((TextView) t).setText(StringUtils.noNull(userVote.getOption().get(i).getRateStr()));
                                                        }
                                                    } else if (t.getTag() != null && t.getTag().toString().equals("ani")) {
                                                        // A pivot at x 0 makes the scale grow from the left
                                                        // edge, so the bar fills from left to right.
                                                        t.setPivotX(0);
                                                        if (finalM == i) {
                                                            t.setBackgroundResource(bgColor[0]);
                                                        } else {
                                                            t.setBackgroundResource(bgColor[1]);
                                                        }
                                                        // Animates the bar's horizontal scale from 0 to the
                                                        // option's rate over 400 ms; a rate of 0.25 ends
                                                        // with the bar covering a quarter of the row.
                                                        final ObjectAnimator a = ObjectAnimator.ofFloat(t, "scaleX", new float[]{0, userVote.getOption().get(i).getRate()}).setDuration(400);
                                                        a.start();
                                                        t.setVisibility(View.VISIBLE);
                                                        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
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
                            });

                            topicViewHolder.voteLin.addView(re);
                        } else {
                            // Results branch: the row is transparent and the bar colour marks
                            // whether this option is the user's own vote through isVote_pri.
                            re.setBackgroundResource(R.color.transparent);

                            View aniView;
                            if (option.isVote_pri()) {
                                aniView = getAniView(bgColor[0], View.VISIBLE);
                            } else {
                                aniView = getAniView(bgColor[1], View.VISIBLE);
                            }
                            re.addView(aniView);
                            aniView.setPivotX(0);

                            // The stored 0..1 rate sets the bar width directly, with no animation,
                            // matching the final state of the vote animation.
                            aniView.setScaleX(userVote.getOption().get(m).getRate());

                            TextView tv = getVoteTextView(option.getSummary(), R.color.txt_333333);
                            re.addView(tv);

                            TextView tvR = getRateTextView(option.getRateStr(), View.VISIBLE);
                            re.addView(tvR);

                            topicViewHolder.voteLin.addView(re);
                        }
                    }
                    break;
                case TYPE_HOT_CIRCLE:
                    HotCircleViewHolder hotCircleViewHolder;
                    if( null == convertView){
                        hotCircleViewHolder = new HotCircleViewHolder();
                        convertView = LayoutInflater.from(context).inflate(R.layout.find_group_child_grid_item_hotcircle, parent, false);
                        hotCircleViewHolder.title = (TextView) convertView.findViewById(R.id.find_hotcircle_name_tv);
                        hotCircleViewHolder.desc = (TextView) convertView.findViewById(R.id.find_hotcircle_desc_tv);
                        hotCircleViewHolder.simpleDraweeView = (SimpleDraweeView) convertView.findViewById(R.id.find_hotcircle_icon);
                        convertView.setTag(hotCircleViewHolder);
                    }else{
                        hotCircleViewHolder = (HotCircleViewHolder) convertView.getTag();
                    }

                    // Hot circle cell: title, description and rounded logo for the circle at this
                    // position.
                    CircleEntity circleEntity = topics.get(position);
    
                    hotCircleViewHolder.title.setText(circleEntity.getTitle());
                    // The recommend description is preferred; when it is empty the circle's memo
                    // is shown instead.
                    String desc = circleEntity.getRecommendDesc();
                    if(StringUtils.isEmpty(desc)){
                        desc = circleEntity.getMemo();
                    }
                    hotCircleViewHolder.desc.setText(desc);

                    // A new hierarchy is set on every bind, giving a 200 ms fade, the default
                    // circle logo as placeholder and corners rounded with radius 100.
                    GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                            .setFadeDuration(200)
                            .setPlaceholderImage(context.getResources().getDrawable(R.mipmap.circle_logo_default))
                            .setRoundingParams(new RoundingParams().setCornersRadius(100)).build();
                    hotCircleViewHolder.simpleDraweeView.setHierarchy(hierarchy);

                    // The logo URL is built for a square of coverWidth pixels; no request is made
                    // when the logo is empty.
                    if (!TextUtils.isEmpty(circleEntity.getLogoImg()))
                        hotCircleViewHolder.simpleDraweeView.setImageURI(Uri.parse(StringUtils.getFormattedPicUrl(circleEntity.getLogoImg(), coverWidth, coverWidth)));
                    break;
                case TYPE_HOT_DETAIL:
                    HotDetailViewHolder hotDetailViewHolder;
                    if (null == convertView) {
                        hotDetailViewHolder = new HotDetailViewHolder();
                        convertView = LayoutInflater.from(context).inflate(R.layout.test_index_item, parent, false);
                        hotDetailViewHolder.mIvIndexPhoto = (SimpleDraweeView) convertView.findViewById(R.id.iv_index_photo);
                        hotDetailViewHolder.mIvLogo = (SimpleDraweeView) convertView.findViewById(R.id.iv_user_logo);
                        hotDetailViewHolder.dynameTitle = (TextView) convertView.findViewById(R.id.user_name);
                        hotDetailViewHolder.likeCount = (TextView) convertView.findViewById(R.id.praise_count);
                        hotDetailViewHolder.dynamicDesc = (TextView) convertView.findViewById(R.id.tv_index_intro);
                        convertView.setTag(hotDetailViewHolder);
                    } else {
                        hotDetailViewHolder = (HotDetailViewHolder) convertView.getTag();
                    }
                    // Hot post cell: author name, caption, like count, author avatar and a cover
                    // picture.
                    final QueryDynamic queryDynamic = dynamics.get(position);

                    hotDetailViewHolder.dynameTitle.setText(queryDynamic.getMemberName());
                    hotDetailViewHolder.dynamicDesc.setText(queryDynamic.getCaption());
                    hotDetailViewHolder.likeCount.setText(String.valueOf(StringUtils.formatPraiseCount(queryDynamic.getGoodNum())));

                    // The avatar is loaded only when the formatted URL for a logoWidth square is
                    // not empty.
                    if (!TextUtils.isEmpty(StringUtils.getFormattedPicUrl(queryDynamic.getHeaderUrl(), logoWidth, logoWidth)))
                        DisplayUtils.setDraweeView(StringUtils.getFormattedPicUrl(queryDynamic.getHeaderUrl(), logoWidth, logoWidth), logoWidth, logoWidth, hotDetailViewHolder.mIvLogo);

                    // The cover comes from the post's cover URL when present, otherwise from the
                    // first media item; with neither, it stays empty and no picture is loaded.
                    String smallPhoto = "";
                    if (!TextUtils.isEmpty(queryDynamic.getCoverUrl())) {
                        smallPhoto = StringUtils.getFormattedPicUrl(queryDynamic.getCoverUrl(), coverWidth, coverWidth);
                    } else if (queryDynamic.getMediaList() != null && queryDynamic.getMediaList().size() > 0) {
                        MediaItem firstItem = queryDynamic.getMediaList().get(0);

                        // A media item of type 2 uses its video frame; any other type asks the
                        // item for a WebP sized to coverWidth.
                        if (firstItem.getType() == 2) {
                            smallPhoto = firstItem.getVideoFrame();
                        } else {
                            smallPhoto = firstItem.getWebP(coverWidth, coverWidth);
                        }
                    }

                    if (!TextUtils.isEmpty(smallPhoto))
                        DisplayUtils.setDraweeView(StringUtils.getFormattedPicUrl(smallPhoto, coverWidth, coverWidth), coverWidth, coverWidth,
                                hotDetailViewHolder.mIvIndexPhoto);


                    // The whole cell opens the post detail page with the post's dynamic id and
                    // records an analytics event.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(context, DetailHtmlContentActivity.class);
                            intent.putExtra("dynamic_id", queryDynamic.getDynamicId());
                            context.startActivity(intent);
                            MobclickAgent.onEvent(context, "fx-tzxq");
                        }
                    });
                    break;
            }



            return convertView;
        }

        public class HotDetailViewHolder{
            SimpleDraweeView mIvIndexPhoto;
            SimpleDraweeView mIvLogo;
            TextView dynameTitle;
            TextView likeCount;
            TextView dynamicDesc;
        }

        public class HotCircleViewHolder{
            TextView title;
            SimpleDraweeView simpleDraweeView;
            TextView desc;
        }
    }

    /**
     * Handles grid item taps for one section; only section 1 (hot circles) is acted on, and other
     * groups fall through without effect.
     */
    private class OnItemClick implements AdapterView.OnItemClickListener{

        private int gourp;

        public OnItemClick(int gourp) {
            this.gourp = gourp;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent it = new Intent();
            switch (gourp) {
                //进入圈子详情
                case 1:
                    // The circle's type picks the detail page: 1 opens the circle detail page, 2
                    // opens the vote detail page, and any other type does nothing.
                    switch (topics.get(position).getType()){
                        case 1:
                            it.putExtra("key_topic_id", topics.get(position).getTopicId());
                            GoPageUtil.jumpToActivity(context, CircleDetailActivity_.class, it);
                            MobclickAgent.onEvent(context, "fx-qz");
                            break;
                        case 2:
                            it.putExtra("key_topic_id", topics.get(position).getTopicId());
                            GoPageUtil.jumpToActivity(context, CircleVoteDetailActivity_.class, it);
                            MobclickAgent.onEvent(context, "fx-qz");
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * 投票
     *
     * @param userVote
     * @param voteId
     */
    private void goVote(UserVote userVote, int voteId) {
        // An empty Vote object is sent as the request body; the vote topic id and the option id go
        // as separate arguments.
        Vote vote = new Vote();

        // The callback runs after the caller has already changed the local data and views, so
        // neither branch updates the screen; a failure only logs the error message when it has
        // one.
        RetrofitFactory.getService(context).voteSupport(userVote.getID(), voteId, vote, new Callback<Object>() {
            @Override
            public void failure(RetrofitError error) {
                if (error != null && error.getMessage() != null){
                    L.d(error.getMessage());
                }
            }

            @Override
            public void success(Object object, Response response) {
                // The response body is read as the Gson LinkedTreeMap it arrives as, and its
                // retCode field is taken as a String.
                String retCode = (String) ((LinkedTreeMap) object).get("retCode");

                if ("100".equals(retCode)) {
                }
            }
        });
    }

    /**
     * Creates the result bar that fills the whole option row behind its texts; it carries the tag
     * "ani", which the vote click handler uses to find it.
     */
    private View getAniView(int color, int visible){
        View aniView = new View(context);
        aniView.setTag("ani");
        RelativeLayout.LayoutParams aniLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        aniLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        aniView.setLayoutParams(aniLp);
        // A colour of 0 or less leaves the view with no background, which the not-yet-voted rows
        // use.
        if(color > 0){
            aniView.setBackgroundResource(color);
        }
        aniView.setVisibility(visible);
        return aniView;
    }

    /**
     * Creates the centred 14sp option label tagged "vote"; a null content is passed through
     * StringUtils.noNull before display.
     */
    private TextView getVoteTextView(String content, int color){
        TextView tv = new TextView(context);
        tv.setTag("vote");
        RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv.setLayoutParams(tvLp);
        tv.setTextColor(context.getResources().getColor(color));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setText(StringUtils.noNull(content));
        return tv;
    }

    /**
     * Creates the 12sp rate text at the right edge, centred vertically, tagged "rate" so the vote
     * click handler can find it and show it.
     */
    private TextView getRateTextView(String content, int visible){
        TextView tvR = new TextView(context);
        tvR.setTag("rate");
        RelativeLayout.LayoutParams tvRLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvRLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvRLp.addRule(RelativeLayout.CENTER_VERTICAL);
        tvR.setLayoutParams(tvRLp);
        tvR.setTextColor(context.getResources().getColor(R.color.txt_333333));
        tvR.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvR.setText(StringUtils.noNull(content));
        tvR.setVisibility(visible);
        return tvR;
    }
}
