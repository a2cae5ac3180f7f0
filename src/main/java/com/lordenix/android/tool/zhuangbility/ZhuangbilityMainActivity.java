/*
 * Hub screen of the tool: a looping banner pager sits above a three-column grid of template
 * groups, and both are filled first from a local cache and then from one server call. Loading runs
 * as a chain that alternates threads. getBannerListFromDB runs in the background, updateBannerList
 * on the UI thread, then getGroupListFromDB in the background, updateGroupList on the UI thread,
 * and finally the network request. Taps on a group or a group banner open CategoryDetailActivity,
 * and taps on a template banner open PSActivity_ directly.
 */
package com.lordenix.android.tool.zhuangbility;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.AutoStackBaseActivity;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.tool.zhuangbility.adapters.CategorySelectRecyclerViewAdapter;
import com.lordenix.android.tool.zhuangbility.adapters.LoopHeaderPagerAdapter;
import com.lordenix.android.tool.zhuangbility.model.SynthesisBannerEntity;
import com.lordenix.android.tool.zhuangbility.model.SynthesisGroupEntity;
import com.lordenix.android.tool.zhuangbility.model.SynthesisGroupListResponse;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.widgets.rollviewpager.RollPagerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_zhuangbility_main)
public class ZhuangbilityMainActivity extends AutoStackBaseActivity implements CategorySelectRecyclerViewAdapter.IClickItem, LoopHeaderPagerAdapter.IClickItem{

    /**
     * Banner type codes matched in the three-argument onClickWhole: a group banner opens that
     * group's template list, and a template banner opens that template.
     */
    public static final int BANNER_TYPE_GROUP = 1;
    public static final int BANNER_TYPE_TEMPLATE = 2;

    /**
     * Intent extra key for the toolbar title, read in initToolbar.
     */
    public static final String SYNTHESIS_TITLE = "synthesis_title";

    @ViewById(R.id.zhuangbility_main_toolbar)
    Toolbar toolbar;

    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;

    @ViewById(R.id.toolbar_exit)
    ImageView toolbarExit;

    @ViewById(R.id.head_preview_layout)
    RollPagerView mHeaderViewPager;

    @ViewById(R.id.column_select_layout)
    RecyclerView mColumnSelectView;

    private LoopHeaderPagerAdapter mPagerAdapter;
    private CategorySelectRecyclerViewAdapter mRecyclerViewAdapter;

    private GridLayoutManager mLayoutManager;

    /**
     * Both lists are created here and handed to their adapters in setupViewPager and
     * setupRecyclerView. Later updates only clear and refill these same objects and never reassign
     * them.
     */
    private List<SynthesisBannerEntity> mBannerList = new ArrayList<>();
    private List<SynthesisGroupEntity> mGroupList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void init() {

        initToolbar();

        setupViewPager();

        setupRecyclerView();

        // Starts the load chain only after both adapters exist, since the update methods notify
        // them.
        getBannerListFromDB();
    }

    private void initToolbar(){
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen, unlike the exit icon in CategoryDetailActivity.
                finish();
            }
        });
        String title = getIntent().getStringExtra(SYNTHESIS_TITLE);
        toolbarTitle.setText(title);
    }

    protected void setupViewPager(){
        mPagerAdapter = new LoopHeaderPagerAdapter(mHeaderViewPager, this, mBannerList);
        mPagerAdapter.setIClickItem(this);
        mHeaderViewPager.setAdapter(mPagerAdapter);
    }

    protected void setupRecyclerView(){
        mRecyclerViewAdapter = new CategorySelectRecyclerViewAdapter(this, mGroupList);
        mRecyclerViewAdapter.setIClickItem(this);
        mColumnSelectView.setAdapter(mRecyclerViewAdapter);
        mLayoutManager = new GridLayoutManager(this, 3);
        mColumnSelectView.setLayoutManager(mLayoutManager);
    }

    private void getBannerAndGroupList(){
        // Without network, or when the request fails, the cached lists stay as they are.
        if (DeviceUtils.CheckNetwork(this)){
            RetrofitFactory.getService(this).getSynthesisGroupList(new Callback<SynthesisGroupListResponse>() {
                @Override
                public void success(SynthesisGroupListResponse synthesisGroupListResponse, Response response) {
                    // Banners and groups come in one reply and each is replaced only if non-empty,
                    // so an empty banner list keeps the cached banners while the groups still
                    // update. Any code other than "100" shows the server message and changes
                    // nothing.
                    if (synthesisGroupListResponse.getRetCode().equals("100")){
                        SynthesisGroupListResponse.Result result = synthesisGroupListResponse.getResult();
                        List<SynthesisBannerEntity> bannerList = result.getBanner();
                        List<SynthesisGroupEntity> groupList = result.getGroup();
                        if (bannerList != null && !bannerList.isEmpty()){
                            saveBannerListToDB(bannerList);
                            mBannerList.clear();
                            mBannerList.addAll(bannerList);
                            mPagerAdapter.notifyDataSetChanged();
                        }
                        if (groupList != null && !groupList.isEmpty()){
                            saveGroupListToDB(groupList);
                            mGroupList.clear();
                            mGroupList.addAll(groupList);
                            mRecyclerViewAdapter.notifyDataSetChanged();
                        }

                    }else{
                        ToastUtil.show(ZhuangbilityMainActivity.this, synthesisGroupListResponse.getRetMessage());
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    @Override
    public void onClickWhole(int bannerType, int id, String bannerName) {
        switch (bannerType){
            case BANNER_TYPE_GROUP:
                startCategoryDetailsActivity(id, bannerName);
                break;
            case BANNER_TYPE_TEMPLATE:
                startTemplateActivity(id);
                break;
            default:
                break;
        }
        MobclickAgent.onEvent(this, "2_scq-banner", bannerName);
    }

    @Override
    public void onClickWhole(int groupId, String groupName) {
        startCategoryDetailsActivity(groupId, groupName);
        MobclickAgent.onEvent(this, "2_scq-leibie", groupName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void startCategoryDetailsActivity(int groupId, String groupName){
        // Starts the AndroidAnnotations-generated CategoryDetailActivity_ subclass, and the extras
        // use the keys that screen reads in initData.
        Intent intent = new Intent(this, CategoryDetailActivity_.class);
        intent.putExtra(CategoryDetailActivity.GROUP_ID, groupId);
        intent.putExtra(CategoryDetailActivity.GROUP_NAME, groupName);
        startActivity(intent);
    }

    private void startTemplateActivity(int templateId){
        Intent intent = new Intent(this, PSActivity_.class);
        intent.putExtra("mTemplateId", templateId);
        startActivity(intent);
    }

    @Background
    protected void saveBannerListToDB(List<SynthesisBannerEntity> list){
        // Each save wipes the whole table first, so the cache holds only the last non-empty list
        // saved.
        SynthesisBannerEntity.deleteAll(SynthesisBannerEntity.class);
        SynthesisBannerEntity.saveInTx(list);
    }

    @Background
    protected void getBannerListFromDB(){
        List<SynthesisBannerEntity> bannerList = SynthesisBannerEntity.listAll(SynthesisBannerEntity.class);
        updateBannerList(bannerList);
    }

    @UiThread
    protected void updateBannerList(List<SynthesisBannerEntity> list){
        mBannerList.clear();
        mBannerList.addAll(list);

        if (mPagerAdapter != null){
            mPagerAdapter.notifyDataSetChanged();
        }

        // Groups are read only after the banners are shown, so the two cached lists load one after
        // the other rather than in parallel.
        getGroupListFromDB();
    }

    @Background
    protected void saveGroupListToDB(List<SynthesisGroupEntity> list){
        SynthesisGroupEntity.deleteAll(SynthesisGroupEntity.class);
        SynthesisGroupEntity.saveInTx(list);
    }

    @Background
    protected void getGroupListFromDB(){
        List<SynthesisGroupEntity> groupList = SynthesisGroupEntity.listAll(SynthesisGroupEntity.class);
        // Posts to updateGroupList, which ends the chain with the network refresh.
        updateGroupList(groupList);
    }

    @UiThread
    protected void updateGroupList(List<SynthesisGroupEntity> list){
        mGroupList.clear();
        mGroupList.addAll(list);

        if (mRecyclerViewAdapter != null){
            mRecyclerViewAdapter.notifyDataSetChanged();
        }

        // Cached banners and groups are shown; now refresh both from the server
        getBannerAndGroupList();
    }
}
