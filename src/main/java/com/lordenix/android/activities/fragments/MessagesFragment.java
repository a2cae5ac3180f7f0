/*
 * Shows the logged-in member's conversation list, filled from the server or from the local
 * HomeMessageItem table. Server results go to update on the serial background queue "s1". It
 * merges each item with its stored per-conversation HomeDealMessageItem state (pinned, screened,
 * deleted), saves it, rereads the table pinned-first and hands the rows to setAdapterWhenDataReady
 * on the UI thread. A long press records cuPosition and opens DealMessageDialog; handler cases
 * 1001, 1002 and 1004 then toggle that item's state, persist it through resetItemData and reload
 * from the table. countUnreadNum posts show or hide flag strings on EventBus, and the fragment
 * listens for login, logout and push events between onStart and onStop.
 */
package com.lordenix.android.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordenix.android.R;
import com.lordenix.android.activities.FansOrAttentionActivity_;
import com.lordenix.android.activities.message.ChatActivity_;
import com.lordenix.android.adapters.HomeMessageAdapter;
import com.lordenix.android.application.WeakHandler;
import com.lordenix.android.models.HomeDealMessageItem;
import com.lordenix.android.models.HomeMessageEntity;
import com.lordenix.android.models.HomeMessageItem;
import com.lordenix.android.models.PushMessageItem;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.DealMessageDialog;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment
public class MessagesFragment extends Fragment implements HomeMessageAdapter.OnClickItem {
    @ViewById(R.id.recycler_message)
    RecyclerView recyclerView;
    @ViewById(R.id.swp)
    PullToRefreshView mSwipeRefreshLayout;
    @ViewById(R.id.infoRe)
    RelativeLayout infoRe;

    @ViewById(R.id.rightBtn)
    ImageView rightBtn;
    /**
     * Set in onAttach and used as the context for analytics events; the cast throws if the host is
     * not an AppCompatActivity.
     */
    private AppCompatActivity activity;
    /**
     * Built in setupRecyclerView; loadData calls it directly, so it is null until the views are
     * set up.
     */
    PullToRefreshView.OnRefreshListener listener;

    /**
     * List item holder adapter
     */
    public static HomeMessageAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Read by prepareRefresh so a pull gesture cannot start a second request while one is in
     * flight.
     */
    protected boolean isNetLoading = false;
    //消息列表数据
    protected List<HomeMessageItem> mList = new ArrayList<>();

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Any host that is not an AppCompatActivity fails here with a ClassCastException.
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view's XML layout params are not resolved
        // against the container.
        View layout = inflater.inflate(R.layout.fragment_messages, null);
        return layout;
    }

    @AfterViews
    protected void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // If a request is already running, the spinner is hidden at once rather than starting a
        // second request.
        listener = new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (prepareRefresh())
                    onRefreshStarted();
                else hideRefresh();
            }
        };
        mSwipeRefreshLayout.setOnRefreshListener(listener);

        /*
        *
        * Init adapter
        * 定义adapter
        *
        * */
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter keeps a reference to mList, so later changes must mutate this same list
        // (clear, addAll) and notify it, never assign a new list.
        mAdapter = new HomeMessageAdapter(getActivity(), mList);
        mAdapter.setOnClickItem(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when the member id is positive; offline it falls back to the stored rows.
        // countUnreadNum runs either way, on whatever mList holds before the asynchronous loads
        // finish.
        if (UserUtil.getMemberId() > 0) {
            if (DeviceUtils.CheckNetwork(getActivity())) {
                loadData();
            } else {
                getCachedFromDB();
            }
        }
        countUnreadNum();
    }

    /**
     * Goes through listener rather than getData, so the isNetLoading guard and the 600 ms delay
     * apply just as for a pull gesture.
     */
    private void loadData() {
        if (!DeviceUtils.CheckNetwork(getActivity())) {
            return;
        }
        if (UserUtil.getMemberId() > 0) {
            listener.onRefresh();
        }

    }

    /**
     * Runs on serial queue "s1" with update and resetItemData, so a reload queued after a save
     * reads the saved state.
     */
    @Background(serial = "s1")
    void getCachedFromDB() {
        List<HomeMessageItem> data = new ArrayList<>();
        // Pinned rows come first, then unpinned, each newest first. Example: A pinned at time 5, B
        // unpinned at 9, C pinned at 7 gives C, A, B.
        List<HomeMessageItem> result1 = HomeMessageItem.find(HomeMessageItem.class, "ifTop=? and ifDeleted=? and loginMemberId=?",
                new String[]{"1", "0", String.valueOf(UserUtil.getMemberId())}, "", "receiveTime desc", "");
        data.addAll(result1);
        List<HomeMessageItem> result2 = HomeMessageItem.find(HomeMessageItem.class, "ifTop=? and ifDeleted=? and loginMemberId=?",
                new String[]{"0", "0", String.valueOf(UserUtil.getMemberId())}, "", "receiveTime desc", "");
        data.addAll(result2);
        setAdapterWhenDataReady(data);
    }

    @UiThread
    protected void setAdapterWhenDataReady(List<HomeMessageItem> list) {
        // Cleared and refilled in place because the adapter holds this list object.
        mList.clear();
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
        countUnreadNum();
        reshowInfoPic();
    }

    @UiThread
    void reshowInfoPic() {
        // infoRe is made visible only when the list has no rows; mList is set at declaration and
        // never reassigned, so it is not null here.
        if (mList != null && mList.size() == 0) {
            infoRe.setVisibility(View.VISIBLE);
        } else {
            infoRe.setVisibility(View.GONE);
        }
    }

    /**
     * Set true before the request and false in both callback branches.
     */
    protected void setNetLoading(boolean flag) {
        this.isNetLoading = flag;
    }

    /**
     * Stamps each item with the member id, a conversation id built from sender and receiver, a
     * display time, and a top time defaulting to the receive time, then merges the stored deal
     * state for that conversation.
     */
    @Background(serial = "s1")
    public void update(List<HomeMessageItem> data) {
        //给消息添加唯一标识的会话ID,将自己与自己已经发送给好友的消息过滤，生成完整的会话，达到一条消息的效果
        for (HomeMessageItem item : data) {
            item.setLoginMemberId(UserUtil.getMemberId());
            //设置置顶时间
            item.setTopTime(item.getReceiveTime());
            //设置会话id
            item.setConversationId(ToolUtils.getConversationId(item.getSenderMemberId(), item.getReceiveMemberId()));
            //set time
            item.setShowTime(StringUtils.noNull(TimeUtils.getChatShowTime(item.getReceiveTime(), 1)));

            //数据根据处理表中的数据进行操作
            try {
                // Only the first deal row found for the conversation is used.
                List<HomeDealMessageItem> dItems = HomeDealMessageItem.find(HomeDealMessageItem.class,
                        "conversationId=? and loginMemberId=?", item.getConversationId(), String.valueOf(UserUtil.getMemberId()));
                if (dItems.size() > 0) {
                    HomeDealMessageItem tempDItem = dItems.get(0);
                    // Looks for the stored list row whose receive time matches the deal row, which
                    // tells whether that conversation was deleted.
                    List<HomeMessageItem> hItems = HomeMessageItem.find(HomeMessageItem.class,
                            "conversationId=? and receiveTime=? and loginMemberId=?",
                            new String[]{tempDItem.getConversationId(), String.valueOf(tempDItem.getReceiveTime()),
                                    String.valueOf(UserUtil.getMemberId())}, "", "", "");
                    if (hItems.size() > 0) {
                        HomeMessageItem tempHItem = hItems.get(0);
                        // Deleted when the stored row is deleted and no newer message arrived, or
                        // when the deal row is both screened and deleted. Example: deleted at
                        // receive time 1000; incoming 1000 stays deleted, incoming 1200 reappears
                        // unless screened and deleted.
                        if ((tempHItem.getIfDeleted() == 1 && tempHItem.getReceiveTime() - item.getReceiveTime() == 0)
                                || (tempHItem.getIfDeleted() == 1 && tempDItem.getIfScreened() == 1 && tempDItem.getIfDeleted() == 1)) {
                            //设置删除
                            item.setIfDeleted(1);
                        }
                    }
                    // While screened, the item keeps the deal row's receive time, top time and pin
                    // flag, so a new message does not move it up a list sorted by receive time.
                    if (tempDItem.getIfScreened() == 1) {
                        //屏蔽了新消息，那么设置原来的消息为主消息
                        item.setReceiveTime(tempDItem.getReceiveTime());
                        item.setTopTime(tempDItem.getTopTime());
                        item.setIfTop(tempDItem.getIfTop());
                        item.setIfScreened(tempDItem.getIfScreened());
                    }
                    // Applied after the screening branch, so a stored pin always wins.
                    if (tempDItem.getIfTop() == 1) {
                        //设置置顶
                        item.setIfTop(1);
                        item.setTopTime(tempDItem.getTopTime());
                    }
                }
            } catch (Exception e) {
                // A failed lookup only skips merging for this item; it is still saved below with
                // its stamped fields.
                e.printStackTrace();
            }
        }
        // The shown list is reread from the table after saving, not taken from data, so items now
        // marked deleted drop out.
        for (HomeMessageItem item : data) {
            item.save();
        }
        List<HomeMessageItem> dataNew = new ArrayList<>();
        //设置完处理列表状态后，根据处理列表的状态将消息按照优先级别显示
        List<HomeMessageItem> result1 = HomeMessageItem.find(HomeMessageItem.class, "ifTop=? and ifDeleted=? and loginMemberId=?",
                new String[]{"1", "0", String.valueOf(UserUtil.getMemberId())}, "", "receiveTime desc", "");
        dataNew.addAll(result1);
        List<HomeMessageItem> result2 = HomeMessageItem.find(HomeMessageItem.class, "ifTop=? and ifDeleted=? and loginMemberId=?",
                new String[]{"0", "0", String.valueOf(UserUtil.getMemberId())}, "", "receiveTime desc", "");
        dataNew.addAll(result2);
        setAdapterWhenDataReady(dataNew);
    }

    /**
     * Every case acts on mList.get(cuPosition), so onLongClickRoot must have set cuPosition first.
     */
    WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    HomeMessageItem item = mList.get(cuPosition);
                    // 置顶
                    if (item.getIfTop() == 1) {
                        item.setIfTop(0);
                        item.setTopTime(item.getReceiveTime());
                    } else {
                        item.setTopTime(System.currentTimeMillis());
                        item.setIfTop(1);
                        MobclickAgent.onEvent(activity, "xx-zd");

                    }
                    // resetItemData and getCachedFromDB both go to queue "s1", so the reload runs
                    // after the save.
                    resetItemData(item);
                    getCachedFromDB();
                    break;
                case 1002:
                    // 删除
                    HomeMessageItem item1 = mList.get(cuPosition);
                    // Deletion only goes one way here; an already deleted item stays deleted.
                    if (item1.getIfDeleted() == 0) {
                        item1.setIfDeleted(1);
                    }
                    resetItemData(item1);
                    getCachedFromDB();
                    MobclickAgent.onEvent(activity, "xx-sc");
                    break;
                case 1004:
                    HomeMessageItem item2 = mList.get(cuPosition);
                    // 屏蔽
                    if (item2.getIfScreened() == 1) {
                        item2.setIfScreened(0);
                    } else {
                        item2.setIfScreened(1);
                    }
                    resetItemData(item2);
                    getCachedFromDB();
                    break;
            }
            // Returning false lets the wrapped Handler's own handleMessage also see the message.
            return false;
        }
    });

    private void onRefreshStarted() {
        // Waits 600 ms with the spinner showing before the request is made.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 600);
    }

    /**
     * Event handlers call this directly, so those calls skip the prepareRefresh guard.
     */
    private void getData() {
        if (!DeviceUtils.CheckNetwork(getActivity())) {
            hideRefresh();
            return;
        }
        setNetLoading(true);
        retrofit.Callback<HomeMessageEntity> callback = new Callback<HomeMessageEntity>() {
            @Override
            public void success(HomeMessageEntity data, Response response) {
                // Only code "100" with a non-empty result reaches update; anything else just
                // rechecks the empty view with mList unchanged.
                if (data.getRetCode().equals("100")) {
                    if (data.getResult() != null) {
                        if (data.getResult().size() > 0) {
                            update(data.getResult());
                        } else {
                            reshowInfoPic();
                        }
                    } else {
                        reshowInfoPic();
                    }
                } else {
                    reshowInfoPic();
                }
                // These run before update finishes, since update only queues background work.
                hideRefresh();
                setNetLoading(false);
            }

            @Override
            public void failure(RetrofitError error) {
                hideRefresh();
                setNetLoading(false);
                reshowInfoPic();
                // On failure the stored rows are shown instead.
                getCachedFromDB();
            }
        };
        // Asynchronous Retrofit 1 call; on Android its callbacks run on the main thread.
        RetrofitFactory
                .getService(getActivity())
                .chatList(1, 2, callback);
    }

    public void hideRefresh() {
        // Stops the spinner 200 ms later instead of at once.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);

            }
        }, 200);
    }

    protected boolean prepareRefresh() {

        if (isNetLoading) {
            return false;
        }

        return true;
    }

    @Click(R.id.rightBtn)
    void topRightBtnclick() {
        // Opens the list for the current member, with the extras that screen reads.
        startActivity(new Intent(getActivity(), FansOrAttentionActivity_.class)
                .putExtra("queryMemberId", UserUtil.getMemberId())
                .putExtra("funsOrAttention", 0)
                .putExtra("fromWhere", 1));
        MobclickAgent.onEvent(activity, "xx-fqlt");
    }

    /**
     * Also receives the flag strings this fragment posts in dealNewMessageFlag; they match neither
     * branch and are ignored.
     */
    public void onEvent(String data) {
        L.i("MessagesFragment:" + data);
        if (!StringUtils.isEmpty(data)) {
            if (data.equals("login_success")) {
                getData();
            } else if (data.equals("logout_success")) {
                // Only the in-memory list is cleared; stored rows are filtered by loginMemberId on
                // the next read.
                mList.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void onEvent(PushMessageItem data) {
        L.i("MessagesFragment onEvent 收到的数据：" + data);
        int msgType = data.getData().getMsgType();
        // Only push types 31 and 32 trigger a reload.
        if (msgType == 31 || msgType == 32) {
            getData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so events posted while stopped are missed; onResume
        // reloads instead.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onClickRoot(int position) {
        //先清空未读消息数目
        mList.get(position).setUnreadMsgCount(0);
        Bundle bundle = new Bundle();
        // If the current member sent the latest message, the chat partner is the receiver,
        // otherwise the sender. The cleared unread count above is only set in memory.
        if (UserUtil.getMemberId() == mList.get(position).getSenderMemberId()) {
            bundle.putInt("targetMemberId", mList.get(position).getReceiveMemberId());
            bundle.putString("targetMemberName", mList.get(position).getReceiveMemberName());
            bundle.putString("headerUrl", StringUtils.isEmpty(mList.get(position).getReceiveHeaderUrl()) ? ""
                    : mList.get(position).getReceiveHeaderUrl());
        } else {
            bundle.putInt("targetMemberId", mList.get(position).getSenderMemberId());
            bundle.putString("targetMemberName", mList.get(position).getMemberName());
            bundle.putString("headerUrl", StringUtils.isEmpty(mList.get(position).getHeaderUrl()) ? ""
                    : mList.get(position).getHeaderUrl());
        }
        bundle.putInt("ifScreen", mList.get(position).getIfScreened());
        GoPageUtil.jumpToActivity(getActivity(), ChatActivity_.class, bundle);
        // Redraws the row with the cleared count; the unread flag is recounted on the next
        // onResume.
        mAdapter.notifyItemChanged(position);
        MobclickAgent.onEvent(activity, "xx-lt");
    }

    /**
     * Conversation count from the last countUnreadNum run.
     */
    private int allUnread = 0;

    /**
     * Counts conversations with unread messages, not messages. Screened conversations are ignored,
     * e.g. counts 3, 0 and 2 with none screened give 2. This runs on the UI thread, the same
     * thread that refills mList.
     */
    @UiThread
    void countUnreadNum() {
        allUnread = 0;
        for (HomeMessageItem item : mList) {
            if (item.getUnreadMsgCount() > 0 && item.getIfScreened() == 0) {
                allUnread++;
            }
        }
        L.e("未读消息数目：" + allUnread);
        if (allUnread == 0) {
            dealNewMessageFlag(false);
        } else {
            dealNewMessageFlag(true);
        }
    }

    @UiThread
    void dealNewMessageFlag(boolean flag) {
        if (flag) {
            // Plain string events for whichever subscriber shows the new-message mark.
            EventBus.getDefault().post("show_newmsg_flag");
        } else {
            EventBus.getDefault().post("hide_newmsg_flag");
        }
    }

    DealMessageDialog sDialog;
    /**
     * Stays -1 until the first long press.
     */
    private int cuPosition = -1;

    @Override
    public void onLongClickRoot(int position) {
        // Remembered for handler, which acts on this row once the dialog reports a choice.
        cuPosition = position;
        showDealMessageDialog(mList.get(position).getIfTop(), mList.get(position).getIfScreened());
    }

    /**
     * Saves the item, then copies its pin, top time, screen, delete and receive time into the
     * first deal row for its conversation, or creates one through saveDealData if none exists or
     * the lookup throws. update later merges this row into fresh server items.
     */
    @Background(serial = "s1")
    void resetItemData(HomeMessageItem item) {
        item.save();
        try {
            List<HomeDealMessageItem> dItems = HomeDealMessageItem.find(HomeDealMessageItem.class,
                    "conversationId=? and loginMemberId=?", item.getConversationId(), String.valueOf(UserUtil.getMemberId()));
            if (dItems.size() > 0) {
                HomeDealMessageItem tempDItem = dItems.get(0);
                tempDItem.setIfTop(item.getIfTop());
                tempDItem.setTopTime(item.getTopTime());
                tempDItem.setIfScreened(item.getIfScreened());
                tempDItem.setIfDeleted(item.getIfDeleted());
                tempDItem.setReceiveTime(item.getReceiveTime());
                tempDItem.save();
            } else {
                saveDealData(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            saveDealData(item);
        }
    }

    /**
     * Creates a full deal row copied field by field from the item, used when no deal row exists
     * yet.
     */
    private void saveDealData(HomeMessageItem item) {
        HomeDealMessageItem tempDItem = new HomeDealMessageItem();
        tempDItem.setLoginMemberId(item.getLoginMemberId());
        tempDItem.setMessageId(item.getMessageId());
        tempDItem.setMessageContent(item.getMessageContent());
        tempDItem.setMessageStatus(item.getMessageStatus());
        tempDItem.setReceiveTime(item.getReceiveTime());
        tempDItem.setMessageType(item.getMessageType());
        tempDItem.setReaderTime(item.getReaderTime());
        tempDItem.setReceiveMemberId(item.getReceiveMemberId());
        tempDItem.setSenderMemberId(item.getSenderMemberId());
        tempDItem.setMemberName(item.getMemberName());
        tempDItem.setHeaderUrl(item.getHeaderUrl());
        tempDItem.setReceiveMemberName(item.getReceiveMemberName());
        tempDItem.setReceiveHeaderUrl(item.getReceiveHeaderUrl());
        tempDItem.setConversationId(item.getConversationId());
        tempDItem.setContent(item.getContent());
        tempDItem.setUnreadMsgCount(item.getUnreadMsgCount());
        tempDItem.setType(item.getType());
        tempDItem.setIfDeleted(item.getIfDeleted());
        tempDItem.setIfReported(item.getIfReported());
        tempDItem.setIfTop(item.getIfTop());
        tempDItem.setTopTime(item.getTopTime());
        tempDItem.setIfScreened(item.getIfScreened());
        tempDItem.save();
    }

    private void showDealMessageDialog(int ifTop, int ifScreen) {
        // One dialog is created per fragment and reused. It posts results to handler: it offers
        // screening (1004) in place of reporting (1003), which this handler has no case for.
        if (sDialog == null) {
            sDialog = new DealMessageDialog(getActivity(), handler);
            sDialog.showDoScreen();
        }
        sDialog.setData(ifTop, ifScreen);
        sDialog.show();
        sDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.msg_deal_dialog_weight)
                , (int) getResources().getDimension(R.dimen.msg_deal_dialog_height));
    }

    /**
     * Uses the static adapter of the fragment that last ran setupRecyclerView; before any has,
     * mAdapter is null.
     */
    public static void refreshData() {
        mAdapter.notifyDataSetChanged();
    }

}
