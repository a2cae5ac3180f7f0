/*
 * Shows one user's game account on the user home screen as a list. The list's header holds either
 * an empty-state view or the account's stats, its footer holds up to five often-used hero images,
 * and its adapter lists achievement names. The host passes in the entity, service, dialog, member
 * id and empty-view type through the setters before onCreateView, which calls initData to choose
 * between the empty state and the stats. Achievement names come from the network tag list, which
 * is stored locally and read back, or straight from the local store when offline or when the fetch
 * fails. The activity drives scrolling through setScroll, and one Handler runs the hint rotation
 * and the progress animation until onDestroyView clears it.
 */
package com.lordenix.android.activities.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.activities.UserHomeActivity;
import com.lordenix.android.adapters.UserHomeGameRoleAdapter;
import com.lordenix.android.models.AchievementEntity;
import com.lordenix.android.models.AchievementListEntity;
import com.lordenix.android.models.GameAreaEntity;
import com.lordenix.android.models.GameServerEntity;
import com.lordenix.android.models.GameServerListEntity;
import com.lordenix.android.models.UserHomeEntity;
import com.lordenix.android.models.UserHomeGameDataEntity;
import com.lordenix.android.models.UserHomeGameDataHeroEntity;
import com.lordenix.android.models.UserHomeGameDataRecentEntity;
import com.lordenix.android.models.UserHomeGameDataTagEntity;
import com.lordenix.android.models.UserHomeGameDataTagGroupEntity;
import com.lordenix.android.models.response.AchievementTagResponse;
import com.lordenix.android.models.response.GameServerListResponse;
import com.lordenix.android.network.RetrofitService;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.SelectGameServer;
import com.lordenix.android.widgets.observableScrollView.ObservableRecyclerView;
import com.lordenix.android.widgets.observableScrollView.ObservableScrollViewCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment
public class UserHomeGameRoleFragment extends Fragment implements UserHomeActivity.OnActivityScroll {

    /**
     * Inflated once and kept, so onCreateView reuses it on later calls and the header and footer
     * views already added to the list stay attached.
     */
    protected View mView;
    protected ObservableRecyclerView uhg_recyclerView;
    protected View mHeaderView;
    protected UserHomeGameRoleAdapter mAdapter;

    protected boolean isPrepared;

    protected TextView uhg_game_nickname;
    protected TextView uhg_game_server;
    protected TextView uhg_game_winpoint;
    protected TextView uhg_game_rank;

    protected ProgressBar uhgir_progressbar;
    protected TextView uhgir_winrate_percent;
    protected TextView uhgir_maxplay_perday;
    protected TextView uhgir_win_count;
    protected TextView uhgir_lose_count;
    protected TextView uhgir_latest_time;
    protected TextView uhgir_triple_killcount;
    protected TextView uhgir_legendary_count;

    protected View mFootView;
    protected RelativeLayout uhgi_game_achievement;

    protected TextView uhgi_game_achievement_title;

    protected SimpleDraweeView uht_hero0;
    protected SimpleDraweeView uht_hero1;
    protected SimpleDraweeView uht_hero2;
    protected SimpleDraweeView uht_hero3;
    protected SimpleDraweeView uht_hero4;

    /**
     * Member whose data is shown; it is compared with UserUtil.getMemberId() to set isMyself and
     * to pick the empty-state texts.
     */
    protected int mQueryMemberId;

    /**
     * Paired achievement data handed to the adapter: distinct tag titles, and one joined name
     * string per tag group; both lists are created lazily in loadAchievementNameList and cleared
     * before each reload.
     */
    protected List<String> achievementTitleList;
    protected List<String> achievementNameList;

    LinearLayout empty_layout;
    ImageView empty_pic;
    TextView empty_status, empty_recomm, empty_bind;
    protected UserHomeEntity mUserHomeEntity;

    /**
     * Set in initData; true when the queried member is the signed-in one, which makes initHeader
     * read the game id and server from UserUtil and makes the empty state offer the bind button.
     */
    protected boolean isMyself;

    /**
     * Shared with the server picker and dismissed by the loaders once they finish.
     */
    Dialog loadingDialog;
    protected RetrofitService mRetrofitService;

    /**
     * Takes the values 1, 2 or 3, logged as bind-before, binding and bind-done; only 3 together
     * with non-null game data shows stats, and any other combination shows the empty state.
     */
    int mEmptyViewType;

    public void setEmptyViewType(int emptyViewType) {
        mEmptyViewType = emptyViewType;
    }

    public void setLoadingDialog(Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    public void setUserHomeEntity(UserHomeEntity userHomeEntity) {
        mUserHomeEntity = userHomeEntity;
    }

    public void setRetrofitService(RetrofitService retrofitService) {
        mRetrofitService = retrofitService;
    }

    public void setQueryMemberId(int queryMemberId) {
        mQueryMemberId = queryMemberId;
    }

    /**
     * Reuses mView if it is already inflated. The list forwards touch and scroll callbacks to the
     * activity only when the activity implements ObservableScrollViewCallbacks. The placeholder
     * header is added only once, because placeHolderheaderView stays set after the first call.
     * initData then fills the list, so the setters must be called before this runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.d("UserHomeGameRoleFragment onCreateView");
        // Inflate the layout for this fragment
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_userhome_game_role, container, false);

        }
        // Looked up on every call, but from the retained mView, so it is always the same list.
        uhg_recyclerView = (ObservableRecyclerView) mView.findViewById(R.id.scroll);

        Activity parentActivity = getActivity();
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            uhg_recyclerView.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.root));
            uhg_recyclerView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
        }
        if (placeHolderheaderView == null) {
            uhg_recyclerView.addHeaderView(initPlaceHolderHeardView());
        }
        isPrepared = true;
        initData();

        return mView;
    }

    public void initData() {

        L.d("UserHomeGameRoleFragment initData = " + mUserHomeEntity);
        isMyself = mQueryMemberId == UserUtil.getMemberId();
        if (mUserHomeEntity != null){
            UserHomeGameDataEntity gameDataEntity = mUserHomeEntity.getGameData();
            L.d("gameDataEntity = " + gameDataEntity + " mEmptyViewType = " + mEmptyViewType);
            // Any type other than 3, or type 3 with no game data, falls through to the empty-state
            // branch below.
            if (mEmptyViewType == 3 && gameDataEntity != null) {
                L.d("Constants.USERHOME_EMPTYVIEW_TYPE_BIND_DONE");
                if (gameDataEntity != null) {
                    L.d("gameDataEntity = " + gameDataEntity.toString());

                    // The bind hint rotation only belongs to the empty state, so it is cancelled
                    // before the empty header is removed.
                    handler.removeCallbacks(mRunnable);

                    L.d("headercount = " + uhg_recyclerView.getHeaderViewsCount());
                    if (empty_layout != null) {
                        uhg_recyclerView.removeHeaderView(empty_layout);
                        empty_layout.setVisibility(View.GONE);
                    }

                    // The stats header is added only once; later calls refill the same view
                    // through initHeader.
                    if (mHeaderView == null) {
                        L.d("mHeaderView null");
                        mHeaderView = View.inflate(getActivity(), R.layout.recyclerview_header_game_role, null);
                        uhg_recyclerView.addHeaderView(mHeaderView);
                    }
                    initHeader(gameDataEntity);

                    List<UserHomeGameDataHeroEntity> heroEntities = gameDataEntity.getOftenUsedHero();
                    // initFoot reads the first hero without a size check, so the footer is shown
                    // only for a non-empty list.
                    if (heroEntities != null && !heroEntities.isEmpty()) {

                        // The placeholder footer is removed here but the field stays set, so
                        // initAdapter will not add another one.
                        if (placeHolderfooterView != null) {
                            uhg_recyclerView.removeFooterView(placeHolderfooterView);
                            placeHolderfooterView.setVisibility(View.GONE);
                        }

                        if (mFootView == null) {
                            mFootView = LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_footer_game_role, null);
                            uhg_recyclerView.addFooterView(mFootView);
                        }
                        mFootView.setVisibility(View.VISIBLE);
                        initFoot(heroEntities);
                    }else{
                        // With no heroes, the hero footer is detached and nulled so that a later
                        // call inflates a fresh one.
                        if (mFootView != null) {
                            uhg_recyclerView.removeFooterView(mFootView);
                            mFootView.setVisibility(View.GONE);
                            mFootView = null;
                            L.d("mFootView remove");
                        }
                    }

                    // Kept in the field because loadCachedFromDB and each new adapter read the tag
                    // groups from there.
                    tagGroupEntity = gameDataEntity.getTag();
                    final List<UserHomeGameDataTagEntity> tagEntitiesAttack = tagGroupEntity.getAttack();
                    final List<UserHomeGameDataTagEntity> tagEntitiesAssist = tagGroupEntity.getAssist();
                    final List<UserHomeGameDataTagEntity> tagEntitiesStatistics = tagGroupEntity.getStatistics();

                    // Achievement names are only needed when at least one of the three groups has
                    // tags. Online, the tag list is fetched and stored before being read back;
                    // offline, the stored rows are read directly.
                    if ((tagEntitiesAttack != null && !tagEntitiesAttack.isEmpty()) || (tagEntitiesAssist != null && !tagEntitiesAssist.isEmpty()) || (tagEntitiesStatistics != null && !tagEntitiesStatistics.isEmpty())) {
                        if (DeviceUtils.CheckNetwork(getActivity())) {
                            fetchAchievementTagList();
                        } else {
                            loadCachedFromDB();
                        }
                    }else{
                        // With no tags, names left from an earlier call are cleared so the adapter
                        // shows none, and initAdapter adds the placeholder footer.
                        if (achievementTitleList != null && !achievementTitleList.isEmpty()) {
                            achievementTitleList.clear();
                        }
                        if(achievementNameList != null && !achievementNameList.isEmpty()) {
                            achievementNameList.clear();
                        }
                        initAdapter();
                    }
                }
            } else {
                if (achievementTitleList != null && !achievementTitleList.isEmpty()) {
                    achievementTitleList.clear();
                }
                if(achievementNameList != null && !achievementNameList.isEmpty()) {
                    achievementNameList.clear();
                }
                // When an adapter is already set, the list may still carry views from an earlier
                // bind-done call. They are removed and nulled so a later stats call re-inflates
                // them, and empty_layout is nulled so setEmptyView builds a new one.
                if (mAdapter != null) {
                    if (mHeaderView != null) {
                        uhg_recyclerView.removeHeaderView(mHeaderView);
                        mHeaderView.setVisibility(View.GONE);
                        mHeaderView = null;
                        L.d("mHeaderView remove");
                    }
                    if (empty_layout != null) {
                        uhg_recyclerView.removeHeaderView(empty_layout);
                        empty_layout.setVisibility(View.GONE);
                        empty_layout = null;
                        L.d("empty_layout remove");
                    }

                    if (mFootView != null) {
                        uhg_recyclerView.removeFooterView(mFootView);
                        mFootView.setVisibility(View.GONE);
                        mFootView = null;
                        L.d("mFootView remove");
                    }
                    mAdapter.notifyDataSetChanged();
                }
                setEmptyView(mEmptyViewType);
                // A new adapter is built on every call, with the lists cleared above and whatever
                // tagGroupEntity last held.
                mAdapter = new UserHomeGameRoleAdapter(getActivity(), achievementNameList, achievementTitleList, tagGroupEntity);
                uhg_recyclerView.setAdapter(mAdapter);
            }
        }

    }

    /**
     * Null checks on these fields keep each placeholder from being added to the list twice.
     */
    View placeHolderheaderView;
    View placeHolderfooterView;

    /**
     * Inflates the header placeholder at the fixed height R.dimen.user_home_tab_height and keeps
     * it in placeHolderheaderView, which onCreateView tests before adding it.
     */
    protected View initPlaceHolderHeardView() {
        placeHolderheaderView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.userhome_header_view, null);
        int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.user_home_tab_height);
        placeHolderheaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, flexibleSpaceImageHeight));
        return placeHolderheaderView;
    }


    /**
     * A bare View of height R.dimen.user_home_footer_height; initAdapter adds it when there are no
     * achievement names and removes and nulls it when there are.
     */
    protected View initPlaceHolderFooterView() {
        placeHolderfooterView = new View(getActivity());
        int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.user_home_footer_height);
        placeHolderfooterView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, flexibleSpaceImageHeight));
        return placeHolderfooterView;
    }

    /**
     * Called by the activity so that this list follows the shared scroll position.
     */
    @Override
    public void setScroll(int scrollY, int threshold) {
        setScrollY2(scrollY, threshold);
    }

    /**
     * Turns an absolute scroll into a position plus an offset on the LinearLayoutManager. Up to
     * the threshold, position stays 0 and the whole scrollY becomes the offset. Beyond it, the
     * first visible child's height is used as the height of every row: scrollY 500, threshold 300
     * and a child height of 200 give position 2 and offset 100, so scrollToPositionWithOffset(2,
     * -100). Nothing happens before any child is laid out.
     */
    public void setScrollY2(int scrollY, int threshold) {
        if (uhg_recyclerView != null) {
            View firstVisibleChild = uhg_recyclerView.getChildAt(0);
            if (firstVisibleChild != null) {
                int offset = scrollY;
                int position = 0;
                if (threshold < scrollY) {
                    int baseHeight = firstVisibleChild.getHeight();
                    position = scrollY / baseHeight;
                    offset = scrollY % baseHeight;
                }
                RecyclerView.LayoutManager lm = uhg_recyclerView.getLayoutManager();
                if (lm != null && lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, -offset);
                }
            }
        }
    }

    /**
     * Hint strings for the rotation, loaded on the first run, and i, the index of the next hint to
     * show, which stays in 0..2.
     */
    String[] bindString;
    int i = 0;

    /**
     * Adds the empty-state header once, then sets its texts by type. Type 1 shows the not-bound
     * text for self or others, starts the hint rotation and, for the signed-in user, shows a bind
     * button that opens the server picker from the network or, offline, from stored areas. Type 2
     * stops the rotation and hides the hint and the button. Type 3 stops the rotation and shows a
     * wait message. Any other value only adds the header.
     */
    public void setEmptyView(int emptyViewType) {
        L.d("setEmptyView emptyViewType = " + emptyViewType);
        if (empty_layout == null) {
            empty_layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_empty_data_for_gamedata, null);
            empty_pic = (ImageView) empty_layout.findViewById(R.id.empty_pic);
            empty_pic.setImageResource(R.mipmap.userhome_not_bind_game_account);
            empty_status = (TextView) empty_layout.findViewById(R.id.empty_status);
            empty_recomm = (TextView) empty_layout.findViewById(R.id.empty_recomm);
            empty_bind = (TextView) empty_layout.findViewById(R.id.empty_bind);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            empty_layout.setLayoutParams(params);
            uhg_recyclerView.addHeaderView(empty_layout);
        }
        switch (emptyViewType) {
            case 1:
                L.d("USERHOME_EMPTYVIEW_TYPE_BIND_BEFORE");
                if (mQueryMemberId == UserUtil.getMemberId()) {
                    empty_status.setText(R.string.not_bind_game_acount);
                } else {
                    empty_status.setText(R.string.this_user_not_bind_game_acount_yet);
                }
                empty_recomm.setText(R.string.bind_to_know_great1);
                // Removing before posting keeps runs from stacking when setEmptyView is called
                // again with type 1.
                handler.removeCallbacks(mRunnable);
                handler.post(mRunnable);

                L.d("isMyself = " + isMyself);
                if (isMyself) {
                    empty_bind.setVisibility(View.VISIBLE);
                    empty_bind.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (DeviceUtils.CheckNetwork(getActivity())) {
                                fetchGameServerList();
                            } else {
                                initGameDatas(GameAreaEntity.listAll(GameAreaEntity.class));
                            }
                        }
                    });
                }
                break;

            case 2:
                L.d("USERHOME_EMPTYVIEW_TYPE_BINDING");
                handler.removeCallbacks(mRunnable);
                if (isMyself) {
                    empty_status.setText(R.string.yours_to_shine_need_time);
                } else {
                    empty_status.setText(R.string.this_user_to_shine_need_time);
                }
                empty_recomm.setVisibility(View.GONE);
                empty_bind.setVisibility(View.GONE);
                break;

            case 3:
                L.d("USERHOME_EMPTYVIEW_TYPE_BIND_DONE");
                handler.removeCallbacks(mRunnable);
                empty_status.setText(R.string.hard_work_maybe_long_time_after_come);
                break;
        }

    }

    // Cycles the three "bind" hints every two seconds
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The strings are read lazily through getActivity(), so the runnable must run while
            // the fragment is attached.
            initbindString();
            if (empty_recomm != null) {
                empty_recomm.setText(bindString[i]);
            }
            // The index wraps 0, 1, 2, 0, so each hint shows for two seconds in turn; the task
            // reposts itself until setEmptyView, initData or onDestroyView removes it.
            i++;
            if(i==3){
                i=0;
            }
            handler.postDelayed(this, 2000);

        }
    };

    private void initbindString() {
        if (bindString == null) {
            bindString = new String[]{getActivity().getString(R.string.bind_to_know_great1),
                    getActivity().getString(R.string.bind_to_know_great2),
                    getActivity().getString(R.string.bind_to_know_great3)};
        }
    }

    /**
     * The tag groups last read in initData; loadCachedFromDB and every new adapter read them from
     * here.
     */
    protected UserHomeGameDataTagGroupEntity tagGroupEntity;

    /**
     * Fills the stats header. For the signed-in user the game id and server come from UserUtil, so
     * they show even when the entity is null; for others they come from the entity. Win points are
     * shown only when zero or more, rank only when both tier and rank are non-empty, and the
     * recent block only when getRecent() is non-null. Views that are skipped keep their earlier
     * text, because the header is reused.
     */
    public void initHeader(UserHomeGameDataEntity userHomeGameDataEntity) {
        if (mHeaderView != null && (isMyself || userHomeGameDataEntity != null)) {

            uhg_game_nickname = (TextView) mHeaderView.findViewById(R.id.uhg_game_nickname);
            if (isMyself) {
                L.d("UserUtil.getGameId() = " + UserUtil.getGameId());
                uhg_game_nickname.setText(UserUtil.getGameId());
            } else {
                uhg_game_nickname.setText(userHomeGameDataEntity.getGameId());
            }

            uhg_game_server = (TextView) mHeaderView.findViewById(R.id.uhg_game_server);
            if (isMyself) {
                uhg_game_server.setText(UserUtil.getServerName());
            } else {
                uhg_game_server.setText(userHomeGameDataEntity.getServerName());
            }

            if (userHomeGameDataEntity != null) {
                L.d("initheader = " + userHomeGameDataEntity.toString());
                uhg_game_winpoint = (TextView) mHeaderView.findViewById(R.id.uhg_game_winpoint);
                int winpoint = userHomeGameDataEntity.getWinPoint();
                if (winpoint >= 0) {
                    uhg_game_winpoint.setText(getString(R.string.game_winpoint, winpoint));
                }

                uhg_game_rank = (TextView) mHeaderView.findViewById(R.id.uhg_game_rank);
                String tier = userHomeGameDataEntity.getTier();
                String rank = userHomeGameDataEntity.getRank();
                if (!TextUtils.isEmpty(tier) && !TextUtils.isEmpty(rank)) {
                    uhg_game_rank.setText(tier + " " + rank);
                }

                UserHomeGameDataRecentEntity recentEntity = userHomeGameDataEntity.getRecent();
                if (recentEntity != null) {
                    uhgir_win_count = (TextView) mHeaderView.findViewById(R.id.uhgir_win_count);
                    uhgir_lose_count = (TextView) mHeaderView.findViewById(R.id.uhgir_lose_count);
                    int win = recentEntity.getWin();
                    uhgir_win_count.setText(String.valueOf(win));
                    int lose = recentEntity.getLost();
                    uhgir_lose_count.setText(String.valueOf(lose));

                    // Integer percent, truncated: 7 wins and 3 losses give 70, and 2 and 1 give
                    // 66; with no games it stays 0 and avoids dividing by zero.
                    int winrate = 0;
                    if (win + lose != 0) {
                        winrate = win * 100 / (win + lose);
                    }
                    L.d("winrate = " + winrate);

                    uhgir_progressbar = (ProgressBar) mHeaderView.findViewById(R.id.uhgir_progressbar);

                    // Reset to 0 so the animation starts from empty even when the header is
                    // refilled.
                    uhgir_progressbar.setProgress(0);
                    setProgressBar(winrate, uhgir_progressbar
                            .getProgress());

                    uhgir_winrate_percent = (TextView) mHeaderView.findViewById(R.id.uhgir_winrate_percent);
                    uhgir_winrate_percent.setText(getString(R.string.game_winrate_percent, winrate) + "%");

                    uhgir_maxplay_perday = (TextView) mHeaderView.findViewById(R.id.uhgir_maxplay_perday);
                    uhgir_maxplay_perday.setText(getString(R.string.game_maxplay_perDay, recentEntity.getMaxPlayPerDay()));

                    uhgir_latest_time = (TextView) mHeaderView.findViewById(R.id.uhgir_latest_time);
                    String lastTime = recentEntity.getLatestTime();
                    if (!TextUtils.isEmpty(lastTime)) {
                        uhgir_latest_time.setText(getString(R.string.game_latest_time, lastTime));
                    }

                    uhgir_triple_killcount = (TextView) mHeaderView.findViewById(R.id.uhgir_triple_killcount);
                    uhgir_triple_killcount.setText(getString(R.string.game_triple_killcount, recentEntity.getTripleKillCount()));

                    uhgir_legendary_count = (TextView) mHeaderView.findViewById(R.id.uhgir_legendary_count);
                    uhgir_legendary_count.setText(getString(R.string.game_legendary_count, recentEntity.getLegendaryCount()));

                }

                // Looked up here so that initAdapter can show or hide the achievement section; it
                // stays null until initHeader has run with non-null game data.
                uhgi_game_achievement = (RelativeLayout) mHeaderView.findViewById(R.id.uhgi_game_achievement);
            }
        }
    }

    /**
     * Created with the fragment, on the thread that constructs it. It drives the hint rotation and
     * the progress animation, and onDestroyView clears all of its pending work.
     */
    protected Handler handler = new Handler();


    // Animates the win-rate progress bar one step every 12 ms
    class ProgressRunnable implements Runnable {
        int winrate;
        int progress;
        int current;

        ProgressRunnable(int winrate, int progress) {
            this.winrate = winrate;
            this.progress = progress;
            current = 0;
        }

        @Override
        public void run() {
            // Advances by one on each run and reposts until current passes winrate. A winrate of
            // 70 sets 1 through 70 over about 70 × 12 ms = 840 ms, and a winrate of 0 sets
            // nothing.
            current++;
            if (current <= winrate) {
                uhgir_progressbar.setProgress(current);
                handler.postDelayed(this, 12);
            }
        }
    }

    /**
     * Clears every pending post on handler, so neither the hint rotation nor the progress
     * animation touches views after they are destroyed.
     */
    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Posts the first step instead of running it now, so it runs after the current work on the
     * handler's thread.
     */
    protected void setProgressBar(int winrate, int progress) {
        handler.post(new ProgressRunnable(winrate, progress));
    }

    /**
     * Loads up to five hero images into fixed slots in list order; entries past the fifth are
     * ignored, and a slot with no entry or a null URL from StringUtils.getPicHttpUrl keeps its
     * earlier image. The first entry is read without a size check, so callers must pass a
     * non-empty list.
     */
    protected void initFoot(List<UserHomeGameDataHeroEntity> heroEntities) {
        uht_hero0 = (SimpleDraweeView) mFootView.findViewById(R.id.uht_hero0);
        String heroUrl0 = StringUtils.getPicHttpUrl(heroEntities.get(0).getUrl());
        L.d("heroUrl0 = " + heroUrl0);
        if (heroUrl0 != null) {
            uht_hero0.setImageURI(Uri.parse(heroUrl0));
        }

        if (heroEntities.size() > 1) {
            uht_hero1 = (SimpleDraweeView) mFootView.findViewById(R.id.uht_hero1);
            String heroUrl1 = StringUtils.getPicHttpUrl(heroEntities.get(1).getUrl());
            if (heroUrl1 != null) {
                uht_hero1.setImageURI(Uri.parse(heroUrl1));
            }
        }

        if (heroEntities.size() > 2) {
            uht_hero2 = (SimpleDraweeView) mFootView.findViewById(R.id.uht_hero2);
            String heroUrl2 = StringUtils.getPicHttpUrl(heroEntities.get(2).getUrl());
            if (heroUrl2 != null) {
                uht_hero2.setImageURI(Uri.parse(heroUrl2));
            }
        }

        if (heroEntities.size() > 3) {
            uht_hero3 = (SimpleDraweeView) mFootView.findViewById(R.id.uht_hero3);
            String heroUrl3 = StringUtils.getPicHttpUrl(heroEntities.get(3).getUrl());
            if (heroUrl3 != null) {
                uht_hero3.setImageURI(Uri.parse(heroUrl3));
            }
        }

        if (heroEntities.size() > 4) {
            uht_hero4 = (SimpleDraweeView) mFootView.findViewById(R.id.uht_hero4);
            String heroUrl4 = StringUtils.getPicHttpUrl(heroEntities.get(4).getUrl());
            if (heroUrl4 != null) {
                uht_hero4.setImageURI(Uri.parse(heroUrl4));
            }
        }

    }

    /**
     * Runs in the background. For each non-null tag group it rebuilds the achievement lists from
     * stored rows, then sets the adapter if any name was found or shows a network-error toast if
     * none was, and dismisses the loading dialog. When every group is empty it only sets the
     * adapter, and with no tagGroupEntity it does nothing. It is reached offline, after a failed
     * fetch, and after saveToDB.
     */
    @Background
    protected void loadCachedFromDB() {
        L.d("gamerolefragment loadCachedFromDB = " + tagGroupEntity);
        if (tagGroupEntity != null) {
            final List<UserHomeGameDataTagEntity> tagEntitiesAttack = tagGroupEntity.getAttack();
            final List<UserHomeGameDataTagEntity> tagEntitiesAssist = tagGroupEntity.getAssist();
            final List<UserHomeGameDataTagEntity> tagEntitiesStatistics = tagGroupEntity.getStatistics();

            if ((tagEntitiesAttack != null && !tagEntitiesAttack.isEmpty()) || (tagEntitiesAssist != null && !tagEntitiesAssist.isEmpty()) || (tagEntitiesStatistics != null && !tagEntitiesStatistics.isEmpty())) {
                if (achievementNameList != null) {
                    achievementNameList.clear();
                }
                if (achievementTitleList != null) {
                    achievementTitleList.clear();
                }
                if (tagEntitiesAttack != null) {
                    loadAchievementNameList(tagEntitiesAttack);
                }
                if (tagEntitiesAssist != null) {
                    loadAchievementNameList(tagEntitiesAssist);
                }
                if (tagEntitiesStatistics != null) {
                    loadAchievementNameList(tagEntitiesStatistics);
                }

                if(!achievementNameList.isEmpty()) {
                    initAdapter();
                }else{
                    ToastUtil.show(getActivity(), R.string.publish_network_error);
                }
                ToolUtils.dismissProgressDialog(loadingDialog);
            } else {
                initAdapter();
            }
        }

    }


    /**
     * Turns one tag group into at most one entry in achievementNameList, plus any new titles. Each
     * tag is matched to stored rows by tag id and level; the first row gives the title and the
     * last row gives the name. Processing stops at the first tag with no stored row, so tags after
     * it are skipped.
     */
    @Background
    protected void loadAchievementNameList(List<UserHomeGameDataTagEntity> tagEntities) {


        if (achievementNameList == null) {
            achievementNameList = new ArrayList<>();
        }
        if (achievementTitleList == null) {
            achievementTitleList = new ArrayList<>();
        }

        L.d("tagEntities = " + tagEntities);
        if (tagEntities != null) {
            int size = tagEntities.size();

            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < size; i++) {
                Class<AchievementEntity> c = AchievementEntity.class;

                UserHomeGameDataTagEntity tagEntity = tagEntities.get(i);

                List<AchievementEntity> achieveEntities = AchievementEntity.find(c, "achievementTagId = ? and achievementLevelId = ?",
                        String.valueOf(tagEntity.getTagId()), String.valueOf(tagEntity.getLevel()));
                if (!achieveEntities.isEmpty()) {
                    L.d("achieveEntities = " + achieveEntities.toString());
                    if (achievementTitleList == null) {
                        achievementTitleList = new ArrayList<>();
                    }

                    String title = achieveEntities.get(0).getTitle();
                    L.d("title = " + title);
                    if (!achievementTitleList.contains(title)) {
                        achievementTitleList.add(title);
                    }
                    L.d("achievementTitleList = " + achievementTitleList.toString());
                    AchievementEntity achieveEntity = achieveEntities.get(achieveEntities.size() - 1);
                    // Each name is padded and followed by a separator: a name A adds "    A
                    // ____".
                    stringBuilder.append("    " + achieveEntity.getName() + "   ____");

                } else {
                    break;
                }
            }
            L.d("loadAchievementNameList stringBuilder = " + stringBuilder.toString());
            if (stringBuilder.length() > 0) {
                // Cutting four characters drops the trailing separator. With one tag, "    A   "
                // no longer contains a separator, so the untrimmed "    A   ____" is kept; with
                // tags A and B, the trimmed "    A   ____    B   " still contains one and is used.
                String name = stringBuilder.substring(0, stringBuilder.length() - 4);
                if (!name.contains("____")) {
                    name = stringBuilder.toString();
                }
                achievementNameList.add(name);

            }
        }
    }

    /**
     * Runs on the main thread because it changes views. With no names it hides the achievement
     * section and adds the placeholder footer unless one is already set. With names it shows the
     * section, which needs initHeader to have looked it up, and removes and nulls the placeholder.
     * A new adapter is created on every call from the current lists and tag groups.
     */
    @UiThread
    protected void initAdapter() {

        L.d("initAdapter = " + achievementNameList + " " + achievementTitleList);
        if (achievementNameList == null || achievementNameList.isEmpty()) {
            if (uhgi_game_achievement != null) {
                uhgi_game_achievement.setVisibility(View.GONE);
            }
            if (placeHolderfooterView == null) {
                uhg_recyclerView.addFooterView(initPlaceHolderFooterView());
            }
        } else {
            uhgi_game_achievement.setVisibility(View.VISIBLE);
            if (placeHolderfooterView != null) {
                uhg_recyclerView.removeFooterView(placeHolderfooterView);
                placeHolderfooterView.setVisibility(View.GONE);
                placeHolderfooterView = null;
            }
        }

        mAdapter = new UserHomeGameRoleAdapter(getActivity(), achievementNameList, achievementTitleList, tagGroupEntity);
        uhg_recyclerView.setAdapter(mAdapter);
    }

    /**
     * Starts the request from a background thread. A retCode of "100" with a result stores it
     * through saveToDB, which then reloads from the store; "100" with no result sets the adapter
     * from the current lists; any other retCode changes nothing. A transport failure falls back to
     * the stored rows.
     */
    @Background
    protected void fetchAchievementTagList() {
        mRetrofitService.getAchievementTagList(new Callback<AchievementTagResponse>() {
            @Override
            public void success(AchievementTagResponse achievementTagResponse, Response response) {
                L.d("fetchAchievementTagList success = " + achievementTagResponse.toString());
                if ("100".equals(achievementTagResponse.getRetCode())) {
                    List<AchievementListEntity> achievementTagListEntities = achievementTagResponse.getResult();
                    if (achievementTagListEntities != null) {
                        saveToDB(achievementTagListEntities);
                    } else {
                        initAdapter();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                L.d("RetrofitError");
                loadCachedFromDB();
            }
        });
    }


    /**
     * Loads areas and servers for the bind picker. On retCode "100", each area is stamped with the
     * list's shared factor and all areas are stored in one transaction before the picker is built
     * from them. On failure the stored areas are used instead. The loading dialog is dismissed
     * after a non-"100" reply, after a complete success, and on failure.
     */
    void fetchGameServerList() {
        mRetrofitService.getGameServerList(new Callback<GameServerListResponse>() {
            @Override
            public void success(GameServerListResponse gameServerListResponse, Response response) {
                if ("100".equals(gameServerListResponse.getRetCode())) {

                    L.d(gameServerListResponse.toString());
                    GameServerListEntity gameServerListEntity = gameServerListResponse.getResult();
                    if (gameServerListEntity == null) {
                        return;
                    }

                    L.d(gameServerListEntity.toString());
                    List<GameAreaEntity> gameAreaEntities = gameServerListEntity.getArea();
                    if (gameAreaEntities == null) {
                        return;
                    }

                    int size = gameAreaEntities.size();
                    for (int i = 0; i < size; i++) {
                        gameAreaEntities.get(i).setFactor(gameServerListEntity.getFactor());
                    }
                    GameAreaEntity.saveInTx(gameAreaEntities);

                    L.d(gameAreaEntities.toString());
                    initGameDatas(gameAreaEntities);

                }
                ToolUtils.dismissProgressDialog(loadingDialog);
            }

            @Override
            public void failure(RetrofitError error) {
                ToolUtils.dismissProgressDialog(loadingDialog);
                initGameDatas(GameAreaEntity.listAll(GameAreaEntity.class));
            }
        });
    }

    /**
     * Picker data filled by initGameDatas: area names in order, and each area name mapped to its
     * server names.
     */
    String[] mGameNetworkOperators;
    Map<String, String[]> mGameServers;

    /**
     * Builds the picker data. Servers that arrive with an area are stamped with its code and
     * stored; an area without servers uses the ones stored earlier under its code. If two areas
     * share a name, the later area's servers replace the earlier ones in the map. The picker opens
     * only when at least one area was given.
     */
    void initGameDatas(List<GameAreaEntity> gameAreaEntities) {
        mGameNetworkOperators = new String[gameAreaEntities.size()];
        mGameServers = new HashMap<>();

        for (int i = 0; i < gameAreaEntities.size(); i++) {
            GameAreaEntity gameAreaEntity = gameAreaEntities.get(i);

            String areaName = gameAreaEntity.getName();
            mGameNetworkOperators[i] = areaName;

            int areaCode = gameAreaEntity.getCode();
            List<GameServerEntity> gameServerEntities = gameAreaEntity.getServer();
            if (gameServerEntities == null || gameServerEntities.isEmpty()) {
                gameServerEntities = GameServerEntity.find(GameServerEntity.class, "areaCode = ?", String.valueOf(areaCode));
            } else {
                L.d("gameServerEntities = " + gameServerEntities.toString());
                int size = gameServerEntities.size();
                for (int j = 0; j < size; j++) {
                    gameServerEntities.get(j).setAreaCode(areaCode);
                }
                GameServerEntity.saveInTx(gameServerEntities);
            }

            String[] areaNames = new String[gameServerEntities.size()];
            for (int j = 0; j < gameServerEntities.size(); j++) {
                areaNames[j] = gameServerEntities.get(j).getName();
            }

            mGameServers.put(gameAreaEntities.get(i).getName(), areaNames);
        }

        if (!mGameServers.isEmpty()) {
            showGameServer();
        }
    }


    SelectGameServer mSelectGameServer;

    /**
     * The picker is built once, from the arrays current at that time and this fragment; later
     * calls only show that same instance again when it is not already showing.
     */
    protected void showGameServer() {
        if (mSelectGameServer == null || !mSelectGameServer.isShowing()) {
            if (mSelectGameServer == null) {
                mSelectGameServer = new SelectGameServer(getActivity(), null, null, mGameNetworkOperators, mGameServers, mRetrofitService, loadingDialog, this);
                mSelectGameServer.show();
            } else {
                mSelectGameServer.show();
            }
        }
    }

    /**
     * Replaces every stored achievement row. All rows are deleted, then each level of each tag is
     * stamped with the tag's id and with the tag's name as its title, and stored, one transaction
     * per tag. The reload through loadCachedFromDB only happens for a non-empty list; an empty
     * list leaves the store empty and sets no adapter.
     */
    @Background
    protected void saveToDB(List<AchievementListEntity> achievementListEntities) {
        L.d("saveToDB = " + achievementListEntities.toString());

        AchievementEntity.deleteAll(AchievementEntity.class);

        int size = achievementListEntities.size();
        for (int i = 0; i < size; i++) {
            AchievementListEntity achievementListEntity = achievementListEntities.get(i);
            List<AchievementEntity> achievementEntities = achievementListEntity.getLevels();

            int size1 = achievementEntities.size();
            for (int k = 0; k < size1; k++) {
                AchievementEntity achievementEntity = achievementEntities.get(k);
                achievementEntity.setAchievementTagId(achievementListEntity.getID());
                achievementEntity.setTitle(achievementListEntity.getName());
            }

            AchievementEntity.saveInTx(achievementEntities);
        }
        if (achievementListEntities.size() > 0) {
            loadCachedFromDB();
        }
    }

}
