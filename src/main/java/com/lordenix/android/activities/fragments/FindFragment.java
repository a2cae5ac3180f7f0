/*
 * Builds a discovery screen: a toolbar with a search button, a pager of tool pages, an expandable
 * list that shows one vote and a list of circles under two expanded groups, and a floating
 * recommendation banner. On start it shows rows cached in the local database and then queries the
 * server. A successful reply replaces the in-memory lists, is shown, and is written back to the
 * database tagged with type 1, so the next cached read finds it. Pull-to-refresh and login or
 * logout events rerun the same query, and isNetLoading stops requests from overlapping. The
 * banner's visibility depends on whether its entry was stored locally when closed and on two
 * shared-preference flags.
 */
package com.lordenix.android.activities.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.activities.SearchUserOrCircleActivity;
import com.lordenix.android.adapters.FindListAdapter;
import com.lordenix.android.adapters.FindToolsAdapter;
import com.lordenix.android.models.CircleEntity;
import com.lordenix.android.models.Find;
import com.lordenix.android.models.Option;
import com.lordenix.android.models.QueryDynamic;
import com.lordenix.android.models.QueryFind;
import com.lordenix.android.models.RecommendEntity;
import com.lordenix.android.models.Tool;
import com.lordenix.android.models.UserVote;
import com.lordenix.android.models.response.RecommendListResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.NotificationJumpHelper;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.scroll.ParallaxExpandableListView;
import com.lordenix.android.widgets.scroll.ParallaxScrollView;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A simple {@link Fragment} subclass.
 */
@EFragment
public class FindFragment extends Fragment {
    /**
     * Group labels for the expandable list; initData expands one group per entry, so its length
     * must match the groups the adapter provides.
     */
    public static String[] groups = {"投票", "热门圈子"};
    /**
     * Shared-preference key read with a default of true; it is set to false the first time the
     * banner is closed.
     */
    public static final String FIRST_CLOSE_FLOAT = "first_close_float";
    /**
     * Shared-preference key read with a default of false; it becomes true when the banner image is
     * tapped and false when the banner is closed, and while true the close button is shown.
     */
    public static final String FIRST_CLICK_FLOAT = "first_click_float";
    private Toolbar toolBar;
    private ImageView find_search;
    private ViewPager find_top_viewpager;
    private ParallaxExpandableListView find_expandableListView;
    private PullToRefreshView mSwipeRefreshLayout;
    private TextView find_toolbarTitle;
    private ParallaxScrollView find_scrollView;
    private FindListAdapter findListAdapter;
    private FindToolsAdapter findToolsAdapter;
    /**
     * Tool pages for the pager, filled from the database cache or the server reply.
     */
    private List<Tool> tools;
    private List<UserVote> userVotes;
    private List<CircleEntity> topics;
    /**
     * Guards queryData so that only one server request is in flight; prepareRefresh also reads it
     * to cancel a pull-to-refresh early.
     */
    protected boolean isNetLoading = false;
    /**
     * 列表中显示的投票在userVotes中的下标,
     * 这个值如果是-1,表示没有可显示的投票数据
     */
    private int voteNullPosition = -1;
    private ImageView findFloatClose;
    private SimpleDraweeView findFloatImage;
    private RelativeLayout findFloatLayout;
    /**
     * Bound to the looper of the thread that constructs the fragment; it posts the delayed refresh
     * and the delayed handling of the reply.
     */
    private Handler handler = new Handler();

    public FindFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the view is not attached here; the fragment framework
        // attaches the returned view.
        View layout = inflater.inflate(R.layout.fragment_find, null);
        initViews(layout);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers for the onEventMainThread callbacks; onDestroy unregisters, so these two calls
        // must stay paired.
        EventBus.getDefault().register(this);
        initData();
        // Runs after initData, because getCachedFromDB calls setDataForAdapter and queryData,
        // which need the adapter and the refresh listener to be set up already.
        getCachedFromDB();
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        // The host activity must be an AppCompatActivity, or the casts below throw a
        // ClassCastException; the toolbar becomes the activity's action bar with no up button.
        toolBar = (Toolbar) view.findViewById(R.id.find_toolbar);
        toolBar.setFocusable(true);
        toolBar.setFocusableInTouchMode(true);
        toolBar.requestFocus();
        toolBar.setTitle("");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolBar.setElevation(0);
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolBar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mSwipeRefreshLayout = (PullToRefreshView) view.findViewById(R.id.swipe_refresh_layout);
        find_toolbarTitle = (TextView) view.findViewById(R.id.find_toolbarTitle);
        find_search = (ImageView) view.findViewById(R.id.find_search);
        find_top_viewpager = (ViewPager) view.findViewById(R.id.find_top_viewpager);
        find_expandableListView = (ParallaxExpandableListView)
                view.findViewById(R.id.find_expandableListView);
        // A null group indicator removes the expand and collapse arrow, which fits groups that can
        // never collapse.
        find_expandableListView.setGroupIndicator(null);
        find_toolbarTitle.setText(R.string.main_bottom_find);
        find_scrollView = (ParallaxScrollView) view.findViewById(R.id.find_scroll_view);
        findFloatLayout = (RelativeLayout) view.findViewById(R.id.find_float_layout);
        findFloatImage = (SimpleDraweeView) view.findViewById(R.id.find_float_image);
        findFloatClose = (ImageView) view.findViewById(R.id.find_float_close);
    }

    private void initData() {
        // A pull starts a query only when no request is in flight; otherwise the spinner is just
        // hidden again.
        mSwipeRefreshLayout.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (prepareRefresh()) {
                    onRefreshStarted();
                } else {
                    hideRefresh();
                }
            }
        });

        findListAdapter = new FindListAdapter(getActivity());
        find_expandableListView.setAdapter(findListAdapter);

        // Groups are expanded right after the adapter is set, and the click listener below blocks
        // any collapse.
        for (int i = 0; i < groups.length; i++) {//第一个参数表示组的位置索引
            find_expandableListView.expandGroup(i);//一定要主动展开数据
        }


        //set on click listener for group view
        find_expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //不能点击
                return true;
            }
        });
        find_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d("v = [" + v + "]");
                startActivity(new Intent()
                        .setClass(getActivity(),
                                SearchUserOrCircleActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.suc_slide_right_out);
            }
        });
    }

    /**
     * Waits 400 ms before querying; queryData checks isNetLoading again, so a request that started
     * during the delay is not duplicated.
     */
    protected void onRefreshStarted() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 400);
    }

    /**
     * True only when no request is in flight.
     */
    protected boolean prepareRefresh() {
        return !isNetLoading;
    }

    protected void setNetLoading(boolean flag) {
        this.isNetLoading = flag;
    }

    protected boolean getNetLoading() {
        return isNetLoading;
    }

    public void showRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    public void getDataFinish() {
        hideRefresh();
    }

    /**
     * Stops the spinner after 300 ms rather than at once, and every path through queryData ends
     * here.
     */
    public void hideRefresh() {
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 300);
    }

    /**
     * 得到投票内容
     */
    public static List<UserVote> getTheme() {
        // Builds 100 sample votes owned by the current user, each with the current time in seconds
        // and four options from getOption.
        List<UserVote> theme = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            UserVote item = new UserVote();
            item.setID(i);
            item.setContent("我是content " + i);
            item.setCreateTime(System.currentTimeMillis() / 1000);
            item.setMemberId(UserUtil.getMemberId());
            item.setMemberName(UserUtil.getMemberName());
            item.setHeaderUrl(UserUtil.getHeaderUrl());
            item.setOption(getOption());
            theme.add(item);
        }
        return theme;
    }

    /**
     * 得到投票选项
     */
    private static List<Option> getOption() {
        // Four options with IDs 0 to 3, each with a random vote count from 0 to 99; a new Random
        // is created for each option.
        List<Option> options = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Option option = new Option();
            option.setID(i);
            option.setSummary("我是选项 " + i);
            option.setVotes(new Random().nextInt(100));
            options.add(option);
        }
        return options;
    }

    /**
     * 查询数据
     */
    private void queryData() {
        // When offline, only the cached tool pages are put back into the pager and no request is
        // sent.
        if (!DeviceUtils.CheckNetwork(getActivity())) {
            //更换工具数据
            setTools();
            hideRefresh();
        } else {
            if (getNetLoading()) {
                hideRefresh();
                return;
            }
            // Set before the call and cleared in both callbacks, so the flag is reset whether the
            // request succeeds or fails.
            setNetLoading(true);

            RetrofitFactory.getService(getActivity()).queryFind(
                    System.currentTimeMillis(),
                    new Callback<QueryFind>() {
                        @Override
                        public void success(final QueryFind queryFind, Response response) {
                            // The spinner and the loading flag are reset at once, but the reply is
                            // applied 600 ms later, so a new request can start in that window.
                            hideRefresh();
                            setNetLoading(false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // "100" is the success code; any other code shows the server's
                                    // message in a toast and leaves the current lists untouched.
                                    if ("100".equals(queryFind.getRetCode())) {
                                        Find find = queryFind.getResult();
                                        tools = find.getWidget();
                                        if (find.getUserVote() != null) {
                                            // Percentages and voteNullPosition are computed here
                                            // before setLoadedData reads them; userVotes keeps its
                                            // old value if the reply has no votes.
                                            userVotes = dealOptionData(find.getUserVote());
                                        }
                                        topics = find.getTopic();
                                        setLoadedData(find);
                                        // Runs after setLoadedData, so the votes and topics have
                                        // already been tagged with type 1 that the cache queries
                                        // in getCachedFromDB filter on.
                                        saveToolListToDB(tools, userVotes, topics, null);

                                    } else {
                                        L.d(queryFind.getRetMessage());
                                        ToastUtil.show(getActivity(), queryFind.getRetMessage());
                                    }
                                }
                            }, 600);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (error.getMessage() != null) {
                                L.d(error.getMessage());
                            }

                            hideRefresh();
                            setNetLoading(false);
                            // On failure the cached tool pages are shown again.
                            setTools();
                        }
                    });
            // Runs as soon as the find request is issued, without waiting for its result.
            queryRecommend();
        }
    }

    /**
     * 处理投票返回数据，调整为可用数据
     */
    private List<UserVote> dealOptionData(List<UserVote> list) {
        // Sums the option votes of each vote into its total. For a vote with a support list and
        // options, it fills each option's rate, its percent text and its voted mark. It then picks
        // the vote index to show in voteNullPosition. A null or empty list gives an empty list and
        // -1.
        if (list != null && list.size() > 0) {

            List<Integer> nullVoteList = new ArrayList<>();
            for (int x = 0; x < list.size(); x++) {
                int num = 0;//总票数
                UserVote item = list.get(x);
                if (item.getOption() != null) {
                    for (Option option : item.getOption()) {
                        num += option.getVotes();
                    }
                }
                // The total is stored for every vote, even ones that get no percentages.
                item.setAllNum_pri(num);
                if (item.getSupportList() != null && item.getSupportList().length > 0
                        && item.getOption() != null && item.getOption().size() > 0) {
                    // With zero total votes no rates are set, and the vote is also not added to
                    // nullVoteList.
                    if (num > 0) {
                        int allR = 0;//总的投票百分率
                        int i = 0;
                        for (Option option : item.getOption()) {
                            // Every option but the last gets its own rounded percent, and the last
                            // gets 100 minus the sum, so the texts add up to 100. Example with
                            // votes 1, 1, 2 (total 4): the first two get 25 each and the last gets
                            // 100 - 50 = 50%.
                            if (i == item.getOption().size() - 1) {
                                double c = Math.round(100 - allR) / 100.0;
                                // If the last option has no votes, the remainder goes to the
                                // nearest earlier option that has votes. Example with votes 1, 2,
                                // 0 (total 3): the first two get 33 and 66, so allR is 99. The 1
                                // left over is moved to the second option, giving a rate of 0.66 +
                                // 0.01 and the text "67%".
                                if (option.getVotes() <= 0) {
                                    for (int j = item.getOption().size() - 1; j > -1; j--) {
                                        Option tempItem = item.getOption().get(j);
                                        if (tempItem.getVotes() > 0) {
                                            tempItem.setRate(tempItem.getRate() + (float) c);
                                            // The option's percent text ends in "%", so the number
                                            // is parsed from all but the last character. This
                                            // works because every earlier option received such a
                                            // text in the branch below.
                                            int n = Integer.parseInt(tempItem.getRateStr().substring(0,
                                                    tempItem.getRateStr().length() - 1));
                                            tempItem.setRateStr((100 - allR + n) + "%");
                                            break;
                                        }
                                    }
                                } else {
                                    option.setRate((float) c);
                                    option.setRateStr((100 - allR) + "%");
                                }
                            } else {
                                // The multiply and divide use ints, so the percent is truncated
                                // before Math.round. For example, 2 * 100 / 3 gives 66, and the
                                // rate becomes 0.66.
                                double c = Math.round(option.getVotes() * 100 / num) / 100.0;
                                option.setRate((float) c);
                                int r = (int) Math.round(c * 100);
                                if (r > 100) {
                                    r = 100;
                                }
                                option.setRateStr((r) + "%");
                                allR += r;
                            }
                            // An option is marked as voted when its ID appears in the vote's
                            // support list.
                            for (int id : item.getSupportList()) {
                                if (option.getID() == id) {
                                    option.setVote_pri(true);
                                }
                            }
                            i++;
                        }
                    }
                } else {//收集空数据项的位置
                    // Votes with no support list or no options are collected. One of them is shown
                    // at random, and if there are none, any vote is picked at random.
                    nullVoteList.add(x);
                }
            }
            Random ra = new Random();
            int size = nullVoteList.size();
            if (size > 0) {
                if (size == 1) {
                    voteNullPosition = nullVoteList.get(0);
                } else {
                    voteNullPosition = nullVoteList.get(ra.nextInt(size));
                }
            } else {
                //所有投票都有自己的投票，随机得到投票数据的一条
                voteNullPosition = ra.nextInt(list.size());
            }
        } else {
            list = new ArrayList<>();
            voteNullPosition = -1;
        }
        return list;
    }

    /**
     * 查询浮动推荐栏数据
     */
    private void queryRecommend() {
        // The request is sent only when online, and the banner stays in its current state
        // otherwise.
        if (DeviceUtils.CheckNetwork(getActivity())) {
            RetrofitFactory.getService(getActivity()).getRecommendList(
                    11,
                    1,
                    1,
                    new Callback<RecommendListResponse>() {
                        @Override
                        public void success(RecommendListResponse recommendListResponse, Response response) {
                            // The banner is hidden first and is made visible again only through
                            // getRecommendFromDB, so an empty reply, a failed reply or an entry
                            // with no URL leaves it hidden.
                            findFloatLayout.setVisibility(View.GONE);
                            if (recommendListResponse.getRetCode().equals("100")) {
                                final List<RecommendEntity> recommendEntities = recommendListResponse.getResult();
                                if (recommendEntities != null && !recommendEntities.isEmpty()) {
                                    final RecommendEntity entity = recommendEntities.get(0);
                                    if (entity != null && findFloatLayout != null) {
                                        if (!StringUtils.isEmpty(entity.getIcon())) {
                                            // A set icon is resolved to a full picture URL, and a
                                            // default local image is used otherwise.
                                            Uri uri = Uri.parse(StringUtils.getPicHttpUrl(entity.getIcon()));
                                            findFloatImage.setImageURI(uri);
                                        } else {
                                            findFloatImage.setImageURI(StringUtils.getResourceUri(R.mipmap.find_float_icon_default));
                                        }
                                        findFloatImage.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                setFirstClickFloat(true);
                                                NotificationJumpHelper.jumpToEntity(getActivity(),
                                                        entity.getEntityType(),
                                                        entity.getID(),
                                                        entity.getTitle(),
                                                        entity.getUrl(), false);
                                                //友盟统计
                                                MobclickAgent.onEvent(getActivity(), "gjrk_fx-tg", entity.getTitle());
                                            }
                                        });

                                        findFloatClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //保存数据到数据库，防止重复加载
                                                saveRecommendListToDB(recommendEntities);
                                                findFloatLayout.setVisibility(View.GONE);
                                                // Closing clears the click flag, which hides the
                                                // close button again the next time the banner is
                                                // shown.
                                                setFirstClickFloat(false);
                                                if (checkFirstCloseFloat()) {
                                                    setFirstCloseFloat();
                                                }
                                            }
                                        });

                                        if (!TextUtils.isEmpty(entity.getUrl())) {
                                            // The banner is shown or kept hidden depending on
                                            // whether an entry with this URL is already stored.
                                            getRecommendFromDB(entity);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            findFloatLayout.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * 根据加载到的数据来设置显示隐藏
     */
    @UiThread
    public void setLoadedData(Find find) {
        //得到数据
        if (getActivity() == null) {
            // The reply is applied with a delay, so the fragment may already be detached; this
            // check avoids using a null activity.
            return;
        }
        if (tools != null) {
            //处理低于lolipop系统不显示
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below Lollipop the first tool of type 103 is removed, and break stops the loop
                // before the shrunken list is indexed again.
                int size = tools.size();
                for (int i = 0; i < size; i++) {
                    if (tools.get(i).getType() == 103) {
                        tools.remove(i);
                        break;
                    }
                }
            }
            findToolsAdapter = new FindToolsAdapter(getFragmentManager(), tools);
            find_top_viewpager.setAdapter(findToolsAdapter);
        }
        if (userVotes != null) {
            for (int x = 0; x < userVotes.size(); x++) {
                // Type 1 tags these rows as the discovery list's own, so the type-filtered deletes
                // and reads in this class act only on them.
                userVotes.get(x).setUserVoteType(1);
            }
        }
        if (topics != null) {
            for (int x = 0; x < topics.size(); x++) {
                topics.get(x).setCircleType(1);
            }
        }
        setDataForAdapter();

    }

    @UiThread
    public void setDataForAdapter() {
        // At most one vote reaches the adapter, the one at voteNullPosition; -1 sends an empty
        // list.
        List<UserVote> userVoteList = new ArrayList<>();
        if (voteNullPosition != -1) {
            userVoteList.add(userVotes.get(voteNullPosition));
            UserVote vote = userVoteList.get(0);
        }
        findListAdapter.setData(userVoteList, topics, null);
    }

    /**
     * 从数据库读取缓存数据
     */
    protected void getCachedFromDB() {
        try {
            tools = Tool.listAll(Tool.class);
        } catch (Exception e) {
            L.d(e.getMessage());
        }

        // voteNullPosition is set only by dealOptionData, so on a cold start it is still -1 and no
        // cached vote is passed to the adapter.
        userVotes = UserVote.find(UserVote.class, "userVoteType = ?", String.valueOf(1));
        topics = CircleEntity.find(CircleEntity.class, "circleType = ?", String.valueOf(1));
        setDataForAdapter();
        queryData();
    }

    /**
     * 设置工具
     */
    private void setTools() {
        // A null or empty tool list leaves the pager as it is.
        if (tools != null && tools.size() > 0) {
            findToolsAdapter = new FindToolsAdapter(getFragmentManager(), tools);
            setAdapter();
        }
    }

    @UiThread
    void setAdapter() {
        find_top_viewpager.setAdapter(findToolsAdapter);
    }

    /**
     * Runs on a background thread through AndroidAnnotations. Each table's type-1 rows (all tools)
     * are deleted and then replaced in a transaction, so the cache mirrors the latest reply.
     * Stored QueryDynamic rows with find type 1 are deleted.
     */
    @Background
    protected void saveToolListToDB(List<Tool> toolList, List<UserVote> userVoteList,
                                    List<CircleEntity> topicList,
                                    List<QueryDynamic> queryDynamicList) {
        Tool.deleteAll(Tool.class);
        Tool.saveInTx(toolList);

        UserVote.deleteAll(UserVote.class, "userVoteType = ?", String.valueOf(1));
        UserVote.saveInTx(userVoteList);

        CircleEntity.deleteAll(CircleEntity.class, "circleType = ?", String.valueOf(1));
        CircleEntity.saveInTx(topicList);

        QueryDynamic.deleteAll(QueryDynamic.class, "findType = ?", String.valueOf(1));
    }

    @Background
    protected void saveRecommendListToDB(List<RecommendEntity> recommendEntities) {
        // Runs in the background; it saves all entries of the reply, not only the one on display.
        RecommendEntity.saveInTx(recommendEntities);
    }

    @Background
    protected void getRecommendFromDB(RecommendEntity recommendEntity) {
        List<RecommendEntity> recommendList;
        recommendList = RecommendEntity.find(
                RecommendEntity.class,
                "recommendUrl = ?",
                recommendEntity.getUrl());
        updateFindFloatLayout(recommendList);
    }

    @org.androidannotations.annotations.UiThread
    protected void updateFindFloatLayout(List<RecommendEntity> recommendList) {
        // A match means the user closed this banner before, so it stays hidden; otherwise it is
        // shown, with the close button shown only after a tap on the banner.
        if (!recommendList.isEmpty()) {
            //数据库中含有recommendEntity，则该浮动栏不再显示
            findFloatLayout.setVisibility(View.GONE);
        } else {
            findFloatLayout.setVisibility(View.VISIBLE);
            if (checkFirstClickFloat()) {
                findFloatClose.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Find");
        // The close button is shown again on return, for example after the banner tap opened
        // another screen and set the click flag.
        if (findFloatLayout.getVisibility() == View.VISIBLE
                && checkFirstClickFloat()) {
            findFloatClose.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Find");
    }

    /**
     * 监听登陆和登出的状态，自动刷新数据
     */
    public void onEventMainThread(String data) {
        // EventBus delivers posted String events here on the main thread; only the login and
        // logout messages trigger a new query, and queryData's loading guard still applies.
        if (data.equals("login_success") || data.equals("logout_success")) {
            queryData();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private boolean checkFirstCloseFloat() {
        // Defaults to true until setFirstCloseFloat writes false.
        return (boolean) SPUtils.get(getActivity(), FIRST_CLOSE_FLOAT, true);
    }

    private void setFirstCloseFloat() {
        SPUtils.put(getActivity(), FIRST_CLOSE_FLOAT, false);
    }

    private boolean checkFirstClickFloat() {
        // Defaults to false, so the close button stays hidden until the banner has been tapped.
        return (boolean) SPUtils.get(getActivity(), FIRST_CLICK_FLOAT, false);
    }

    private void setFirstClickFloat(boolean clicked) {
        SPUtils.put(getActivity(), FIRST_CLICK_FLOAT, clicked);
    }
}
