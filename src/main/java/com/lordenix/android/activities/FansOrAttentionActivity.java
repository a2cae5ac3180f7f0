/*
 * Shows either the members who follow a given member or the members that member follows, chosen by
 * intent extras. The user can switch between the two lists, filter by first letter, and open a
 * chat or a member's home page from a row. With a connection, a successful fetch fills
 * mFansOrAttentionEntities, is cached in the local database by queried member id and list type,
 * and is shown through the adapter; a failed fetch or no network falls back to that cache. The
 * isFansList flag is read by the fetching, caching, empty-view and switching code, so it must be
 * set before each load. EventBus messages about login and follow changes trigger a reload.
 */
package com.lordenix.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.activities.message.ChatActivity_;
import com.lordenix.android.adapters.FansOrAttentionAdapter;
import com.lordenix.android.models.DoAttention;
import com.lordenix.android.models.FansOrAttentionEntity;
import com.lordenix.android.models.FansOrAttentionResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.network.RetrofitService;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.KeyBoardUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.ClearEditText;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_fans_attention)
public class FansOrAttentionActivity extends BaseActivity implements FamiliarRecyclerView.OnItemClickListener, TextWatcher, View.OnClickListener {

    //查看 粉丝或 关注 列表类型
    public static final int FANS_TYPE = 0;
    /**
     * These values are sent in the funsOrAttention extra and also stored in each cached entity's
     * type column, so rows saved under old values would no longer be found by loadCachedFromDB if
     * they changed.
     */
    public static final int ATTENTION_TYPE = 1;

    @ViewById
    ImageView foa_head_back;
    @ViewById
    TextView foa_head_title;
    @ViewById
    ImageView foa_head_switch;
    @ViewById
    FamiliarRecyclerView foa_recyclerview;
    @ViewById
    View foa_emptyView;
    @ViewById
    ClearEditText foa_clearEditText;
    @ViewById
    ImageView foa_search;

    /**
     * Looked up inside foa_emptyView by setEmptyView on first use, then reused on later calls.
     */
    ImageView empty_pic;
    TextView empty_status;
    TextView empty_recomm;

    /**
     * Created in initData and dismissed after a fetch response or after a cache load, which also
     * covers fetch failures.
     */
    Dialog dialog;

    /**
     * -1 marks a missing extra. The queried member id keys both requests and cache rows, and
     * setEmptyView compares it with the signed-in user's id to choose the status text.
     */
    int mQueryMemberId = -1;
    /**
     * Only the value 1 changes behaviour: item taps then open a chat instead of the member's home
     * page.
     */
    int fromWhere = -1;

    RetrofitService retrofitService;

    boolean isFansList; //用于区分当前加载的是粉丝列表还是关注列表

    /**
     * Created on the first non-empty load, then only cleared and refilled in place, both by loads
     * and by filterData, before the adapter is notified.
     */
    List<FansOrAttentionEntity> mFansOrAttentionEntities; //粉丝或 关注列表 原始数据
    /**
     * Null until the first non-empty filter text, then a snapshot of the full list so an emptied
     * filter can restore it. It is reset to null on a list switch and on follow-change events, so
     * the next filter snapshots the new data.
     */
    List<FansOrAttentionEntity> mFansOrAttentionEntitiesForFilter; //用于筛选数据
    FansOrAttentionAdapter adapter;

    @AfterViews
    void initData() {
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        mQueryMemberId = intent.getIntExtra("queryMemberId", -1);
        // Any value other than FANS_TYPE, including a missing extra (-1), opens the list the
        // member follows.
        isFansList = intent.getIntExtra("funsOrAttention", -1) == FANS_TYPE;
        fromWhere = intent.getIntExtra("fromWhere", -1);

        if (isFansList) {
            foa_head_title.setText(R.string.fans_list);
        } else {
            foa_head_title.setText(R.string.attention_list);
        }
        retrofitService = RetrofitFactory.getService(this);
        // The current field, still null here, is passed in, and the returned dialog is kept so
        // later dismiss calls reach the same dialog.
        dialog = ToolUtils.showProgressDialog(this, dialog);

        // Without a connection no request is made and the cached copy is shown directly.
        if (DeviceUtils.CheckNetwork(this)) {
            fetchList();
        } else {
            loadCachedFromDB();
        }

        foa_clearEditText.addTextChangedListener(this);
        foa_search.setFocusable(true);
        foa_search.setFocusableInTouchMode(true);
        foa_search.requestFocus();
        foa_recyclerview.setOnItemClickListener(this);
        foa_head_back.setOnClickListener(this);
        foa_head_title.setOnClickListener(this);
        foa_head_switch.setOnClickListener(this);
    }



    /**
     * Reads the cached rows for mQueryMemberId and the current list type. A non-empty result
     * replaces the in-memory list and is shown; an empty one clears it and shows the empty view
     * for that type. This is also the failure path of both fetches, and the progress dialog is
     * dismissed at the end in every case.
     */
    protected void loadCachedFromDB() {
        L.d("loadCachedFromDB = " + mQueryMemberId);

        int type;
        if (isFansList) {
            type = FANS_TYPE;
        } else {
            type = ATTENTION_TYPE;
        }

        // Arguments are passed as strings. For example, member 42's following list matches
        // queryMemberId = "42" and type = "1".
        List<FansOrAttentionEntity> fansOrAttentionEntities = FansOrAttentionEntity.find(FansOrAttentionEntity.class, "queryMemberId = ? and type = ?", String.valueOf(mQueryMemberId), String.valueOf(type));

        L.d("fansOrAttentionEntities = " + fansOrAttentionEntities);
        if (!fansOrAttentionEntities.isEmpty()) {
            if (mFansOrAttentionEntities == null) {
                mFansOrAttentionEntities = new ArrayList<>();
            } else {
                mFansOrAttentionEntities.clear();
            }
            mFansOrAttentionEntities.addAll(fansOrAttentionEntities);
            initAdapter();
        } else {
            if (mFansOrAttentionEntities != null) {
                mFansOrAttentionEntities.clear();
            }

            //数据库中没有缓存数据，显示空数据提示
            if (isFansList) { //粉丝空数据
                setEmptyView(R.mipmap.empty_no_attention_by_anyone, R.string.no_attention_by_anyone, R.string.this_user_no_attention_by_anyone, R.string.more_send_more_popularity);
            } else {
                if (mFansOrAttentionEntities != null) {
                    mFansOrAttentionEntities.clear();
                }
                setEmptyView(R.mipmap.empty_not_attention_anyone, R.string.not_attention_anyone, R.string.this_user_not_attention_anyone, R.string.more_see_more_find_friend);
            }
        }
        ToolUtils.dismissProgressDialog(dialog);
    }

    @UiThread
    void initAdapter() {
        foa_emptyView.setVisibility(View.GONE);
        foa_recyclerview.setVisibility(View.VISIBLE);

        if (adapter == null) {
            adapter = new FansOrAttentionAdapter(this, mFansOrAttentionEntities, isFansList);
            foa_recyclerview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @UiThread
    void setEmptyView(int empty_picRid, int empty_statusRidMyself, int empty_statusRidOther ,int empty_recommRid) {
        foa_recyclerview.setVisibility(View.GONE);
        foa_emptyView.setVisibility(View.VISIBLE);
        if (empty_pic == null) {
            empty_pic = (ImageView) foa_emptyView.findViewById(R.id.empty_pic);
        }
        empty_pic.setImageResource(empty_picRid);

        if (empty_status == null) {
            empty_status = (TextView) foa_emptyView.findViewById(R.id.empty_status);
        }

        if (mQueryMemberId == UserUtil.getMemberId()) {
            empty_status.setText(empty_statusRidMyself);
        } else {
            empty_status.setText(empty_statusRidOther);
        }

        if (empty_recomm == null) {
            empty_recomm = (TextView) foa_emptyView.findViewById(R.id.empty_recomm);
        }
        empty_recomm.setText(empty_recommRid);

        // Makes the empty view match its parent in both directions before it is handed to the
        // recycler view.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        foa_emptyView.setLayoutParams(params);
        foa_recyclerview.setEmptyView(foa_emptyView, true);
    }

    void fetchFansList() {
        // Set before the request so that saveToDB, the cache fallback and the empty view all use
        // the fans type.
        isFansList = true;
        retrofitService.getFansList(mQueryMemberId, new retrofit.Callback<FansOrAttentionResponse>() {
            @Override
            public void success(FansOrAttentionResponse fansOrAttentionResponse, Response response) {
                // Only retCode "100" updates the list; any other code leaves it as it was and just
                // dismisses the dialog.
                if ("100".equals(fansOrAttentionResponse.getRetCode())) {
                    List<FansOrAttentionEntity> fansOrAttentionEntities = fansOrAttentionResponse.getResult();
                    if (fansOrAttentionEntities != null) {
                        if (mFansOrAttentionEntities == null) {
                            mFansOrAttentionEntities = new ArrayList<>();
                        } else {
                            mFansOrAttentionEntities.clear();
                        }
                        mFansOrAttentionEntities.addAll(fansOrAttentionEntities);
                        // saveToDB receives the response list itself and sets type and member id
                        // on those same entities in the background.
                        saveToDB(fansOrAttentionEntities);
                        initAdapter();
                    } else { //该账号没有粉丝 需要显示提示图片以及文字
                        if (mFansOrAttentionEntities != null) {
                            mFansOrAttentionEntities.clear();
                        }
                        setEmptyView(R.mipmap.empty_no_attention_by_anyone, R.string.no_attention_by_anyone, R.string.this_user_no_attention_by_anyone, R.string.more_send_more_popularity);
                    }
                }

                ToolUtils.dismissProgressDialog(dialog);
            }

            @Override
            public void failure(RetrofitError error) {
                loadCachedFromDB();
            }
        });
    }

    @Background
    protected void saveToDB(List<FansOrAttentionEntity> fansOrAttentionEntities) { //缓存查看的粉丝/关注 列表
        int type;
        if (isFansList) {
            type = FANS_TYPE;
        } else {
            type = ATTENTION_TYPE;
        }

        // Deleting this member's rows of this type first means the cache holds only the latest
        // response, with no leftovers from earlier fetches.
        FansOrAttentionEntity.deleteAll(FansOrAttentionEntity.class, "queryMemberId = ? and type = ?", String.valueOf(mQueryMemberId), String.valueOf(type));

        int size = fansOrAttentionEntities.size();
        for (int i = 0; i < size; i++) {
            FansOrAttentionEntity entity = fansOrAttentionEntities.get(i);
            if (isFansList) {
                entity.setType(FANS_TYPE);
            } else {
                entity.setType(ATTENTION_TYPE);
            }
            // Tagging each entity with the type and queried member id lets loadCachedFromDB find
            // it again with its query.
            entity.setQueryMemberId(mQueryMemberId);
        }
        FansOrAttentionEntity.saveInTx(fansOrAttentionEntities);
    }

    void fetchAttentionMemberList() {
        // Mirror of fetchFansList for the followed list: it clears isFansList first, and a null
        // result shows the "not following anyone" empty view.
        isFansList = false;
        retrofitService.getAttentionMemberList(mQueryMemberId, new retrofit.Callback<FansOrAttentionResponse>() {
            @Override
            public void success(FansOrAttentionResponse fansOrAttentionResponse, Response response) {
                if ("100".equals(fansOrAttentionResponse.getRetCode())) {
                    L.d("fansOrAttentionResponse = " + fansOrAttentionResponse.toString());
                    List<FansOrAttentionEntity> fansOrAttentionEntities = fansOrAttentionResponse.getResult();
                    if (fansOrAttentionEntities != null) {
                        if (mFansOrAttentionEntities == null) {
                            mFansOrAttentionEntities = new ArrayList<>();
                        } else {
                            mFansOrAttentionEntities.clear();
                        }
                        mFansOrAttentionEntities.addAll(fansOrAttentionEntities);
                        saveToDB(fansOrAttentionEntities);
                        initAdapter();
                    } else {//该账号没有关注任何人 需要显示提示图片以及文字
                        if (mFansOrAttentionEntities != null) {
                            mFansOrAttentionEntities.clear();
                        }
                        setEmptyView(R.mipmap.empty_not_attention_anyone, R.string.not_attention_anyone, R.string.this_user_not_attention_anyone, R.string.more_see_more_find_friend);
                    }
                }
                ToolUtils.dismissProgressDialog(dialog);
            }

            @Override
            public void failure(RetrofitError error) {
                loadCachedFromDB();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        foa_search.setVisibility(View.GONE);
        filterData(s.toString());
    }

    void filterData(String filterStr) {
        // With no list, or an empty list, there is nothing to filter and the shown list stays as
        // it is.
        if (mFansOrAttentionEntities == null || mFansOrAttentionEntities.isEmpty()) {
            return;
        }
        L.d("filterStr = " + filterStr);
        L.d(mFansOrAttentionEntities.toString());
        List<FansOrAttentionEntity> filterDateList = new ArrayList<FansOrAttentionEntity>();

        if (TextUtils.isEmpty(filterStr)) {
            if (mFansOrAttentionEntitiesForFilter == null) { //初次使用还未筛选过数据
                // Here filterDateList is the same object as the shown list. The equals check below
                // is what stops that list from being cleared and then refilled from itself, which
                // would leave it empty.
                filterDateList = mFansOrAttentionEntities;
            } else { //已筛选过，恢复筛选前的数据
                filterDateList = mFansOrAttentionEntitiesForFilter;
            }
            L.d("filterDateList1 = " + filterDateList.toString());
        } else {
            // 对数据源按首字母进行筛选过滤
            if (mFansOrAttentionEntitiesForFilter == null) { //第一次进入则将原始的数据拷贝到mFansOrAttentionEntitiesForFilter中
                // The snapshot is taken only once, so later letters are matched against the full
                // list and not against a list that has already been filtered.
                mFansOrAttentionEntitiesForFilter = new ArrayList<>();
                mFansOrAttentionEntitiesForFilter.addAll(mFansOrAttentionEntities);
            }
            int size = mFansOrAttentionEntitiesForFilter.size();
            for (int i = 0; i < size;i++) {
                FansOrAttentionEntity fansOrAttentionEntity = mFansOrAttentionEntitiesForFilter.get(i);
                // Only a single letter can match: the upper-cased input must equal the entity's
                // first letter exactly, so "ab" matches nothing. Matching runs over the snapshot,
                // not over the list as it is currently shown.
                if (filterStr.toUpperCase().equals(fansOrAttentionEntity.getFirstLetter())) {
                    filterDateList.add(fansOrAttentionEntity);
                }
            }
            L.d("filterDateList2 = " + filterDateList.toString());
        }
        // The shown list is replaced only when the result is non-empty and differs from it. For
        // example, 10 entries with 3 starting with "A": typing "a" shows 3, clearing shows the 10
        // again, and a letter matching none leaves the current list as it was.
        if (!filterDateList.isEmpty() && !filterDateList.equals(mFansOrAttentionEntities)) {
            mFansOrAttentionEntities.clear();
            mFansOrAttentionEntities.addAll(filterDateList);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int position) {
        L.d("onItemClick");
        if (mFansOrAttentionEntities != null && position < mFansOrAttentionEntities.size()) {
            FansOrAttentionEntity entity = mFansOrAttentionEntities.get(position);
            if (fromWhere == 1) { //回到聊天页面
                Bundle bundle = new Bundle();
                bundle.putInt("targetMemberId", entity.getID());
                bundle.putString("targetMemberName", entity.getName());
                bundle.putString("headerUrl", entity.getHeaderUrl());
                GoPageUtil.jumpToActivity(this, ChatActivity_.class, bundle);
            } else { //进入点击的那个用户的主页
                Intent it = new Intent();
                it.putExtra("queryMemberId", entity.getID());
                GoPageUtil.jumpToActivity(this, UserHomeActivity_.class, it);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // The back arrow and the title both close the keyboard and finish the screen. The switch
        // button flips the list type and changes the title. Online, the fetch methods set
        // isFansList themselves; offline, the flag is set here before the cache read, because
        // loadCachedFromDB depends on it.
        switch (v.getId()) {
            case R.id.foa_head_back:
            case R.id.foa_head_title:
                KeyBoardUtils.closeKeybord(foa_clearEditText, this);
                finish();
                break;
            case R.id.foa_head_switch:
                if (isFansList) { //已经是粉丝列表，改成关注列表
                    foa_head_title.setText(R.string.attention_list);
                    if (DeviceUtils.CheckNetwork(this)) {
                        fetchAttentionMemberList();
                    } else {
                        isFansList = false;
                        loadCachedFromDB();
                    }
                } else { //已经是关注列表，改成粉丝列表
                    foa_head_title.setText(R.string.fans_list);
                    if (DeviceUtils.CheckNetwork(this)) {
                        fetchFansList();
                    } else {
                        isFansList = true;
                        loadCachedFromDB();
                    }
                }
                // The snapshot of the old list is dropped so the next filter works on the newly
                // loaded list.
                mFansOrAttentionEntitiesForFilter = null;
                break;
            default:
                break;
        }
    }

    //--------------------------- EventBus -------------------------------------------------------
    public void onEventMainThread(String data) {
        L.i("FansOrAttentionActivity onEventMainThread 收到的数据：" + data);

        // EventBus delivers this on the main thread. Only "login_success" acts: the service is
        // rebuilt and the current list type fetched again, while the filter snapshot is kept.
        if (!StringUtils.isEmpty(data)) {
            if (data.equals("login_success")) {
                // 刷新List
                retrofitService = RetrofitFactory.getService(this);
                fetchList();
            }
        }
    }

    public void onEventMainThread(DoAttention doAttention) {
        // Both "add_attention" and "cancel_attention" drop the filter snapshot and fetch the
        // current list again. Unlike initData, the network is not checked first.
        String data = doAttention.getAction();

        if (!StringUtils.isEmpty(data)) {
            if (data.equals("add_attention")) {
                // 刷新List
                mFansOrAttentionEntitiesForFilter = null;
                fetchList();
            } else if (data.equals("cancel_attention")) {
                // 刷新List
                mFansOrAttentionEntitiesForFilter = null;
                fetchList();
            }
        }
    }

    /**
     * Fetches whichever list isFansList selects; each fetch method sets the flag again to the same
     * value.
     */
    protected void fetchList() {
        if (isFansList) {
            fetchFansList();
        } else {
            fetchAttentionMemberList();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in initData so the bus no longer delivers events to this
        // finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
