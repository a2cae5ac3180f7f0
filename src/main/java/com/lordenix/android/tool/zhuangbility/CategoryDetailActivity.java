/*
 * Shows the templates of one group, whose id and title arrive as Intent extras, in a vertical
 * list, and opens the template screen when one is tapped. After the views are bound, templates
 * cached for that group are read on a background thread and posted to the UI thread. Only then is
 * the server asked for a fresh list. A successful, non-empty reply replaces both the cache and the
 * shown list. mList is the single list that every update clears and refills.
 */
package com.lordenix.android.tool.zhuangbility;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.AutoStackBaseActivity;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.tool.zhuangbility.adapters.CategoryDetailsAdapter;
import com.lordenix.android.tool.zhuangbility.model.SynthesisTemplateEntity;
import com.lordenix.android.tool.zhuangbility.model.SynthesisTemplateListResponse;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.ScreenManager;
import com.lordenix.android.utils.ToastUtil;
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

@EActivity(R.layout.activity_category_detail)
public class CategoryDetailActivity extends AutoStackBaseActivity implements CategoryDetailsAdapter.IClickItem {

    /**
     * Intent extra keys read in initData; ZhuangbilityMainActivity uses the same keys when it
     * starts this screen.
     */
    public static final String GROUP_NAME = "group_name";

    public static final String GROUP_ID = "groupId";

    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;

    @ViewById(R.id.toolbar_exit)
    ImageView toolbarExit;

    @ViewById(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Group whose templates are shown; it is 0 when the GROUP_ID extra is missing, and the cache
     * query then looks for groupId 0.
     */
    private int mGroupId;
    private String mGroupName;

    private LinearLayoutManager mLayoutManager;

    private CategoryDetailsAdapter mAdapter;

    /**
     * List passed to the adapter; every update clears and refills this same object and then
     * notifies the adapter, rather than assigning a new list.
     */
    private List<SynthesisTemplateEntity> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void initData(){
        Intent intent =  getIntent();
        mGroupId = intent.getIntExtra(GROUP_ID, 0);
        mGroupName = intent.getStringExtra(GROUP_NAME);

        // The toolbar title needs mGroupName and setupRecyclerView starts the load that needs
        // mGroupId, so both extras are read first.
        initToolbar();
        setupRecyclerView();
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.category_detail_toolbar);
        toolbar.setTitle("");
        toolbarTitle.setText(mGroupName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The exit icon calls ScreenManager.popAllActivities, while the home arrow in
        // onOptionsItemSelected finishes only this screen.
        toolbarExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenManager.getScreenManager().popAllActivities();
            }
        });
    }

    protected void setupRecyclerView(){
        setAdapter();
        setLayoutManager();

        // Runs after the adapter is attached, so the cached rows that updateTemplateList posts
        // back have a view to appear in.
        getCachedFromDB();
    }

    protected void setAdapter(){
        mList = new ArrayList<>();
        mAdapter = new CategoryDetailsAdapter(this, mList);
        mAdapter.setIClickItem(this);
        recyclerView.setAdapter(mAdapter);
    }

    protected void setLayoutManager(){
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onClickWhole(int id, String templateName) {
        Intent intent = new Intent(this, PSActivity_.class);
        intent.putExtra("mTemplateId", id);
        startActivity(intent);
        // The analytics event is tagged with the template name; mTemplateId is the extra key
        // PSActivity_ is started with here and in ZhuangbilityMainActivity.
        MobclickAgent.onEvent(this, "2_scq-muban", templateName);
    }

    private void getTemplateList(){
        // With no network nothing is requested and the cached list stays on screen; a failed
        // request is ignored in the same way.
        if (DeviceUtils.CheckNetwork(this)){
            RetrofitFactory.getService(this).getSynthesisTemplateList(mGroupId, new Callback<SynthesisTemplateListResponse>() {
                @Override
                public void success(SynthesisTemplateListResponse synthesisTemplateListResponse, Response response) {
                    // Only retCode "100" counts as success; any other code shows the server's
                    // message. A successful reply with a null or empty result leaves the current
                    // list untouched.
                    if (synthesisTemplateListResponse.getRetCode().equals("100")){
                        List<SynthesisTemplateEntity> templateList = synthesisTemplateListResponse.getResult();
                        if (templateList != null && !templateList.isEmpty()){
                            saveListToDB(templateList);
                            mList.clear();
                            mList.addAll(templateList);
                            mAdapter.notifyDataSetChanged();
                        }
                    }else{
                        ToastUtil.show(CategoryDetailActivity.this, synthesisTemplateListResponse.getRetMessage());
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    @Background
    protected void saveListToDB(List<SynthesisTemplateEntity> templateList){
        // Removes the cached templates of every group, not only mGroupId, before saving. Each
        // entity is then given mGroupId so that getCachedFromDB can find it by group later.
        SynthesisTemplateEntity.deleteAll(SynthesisTemplateEntity.class);

        for (SynthesisTemplateEntity entity : templateList){
            entity.setGroupId(mGroupId);
        }

        SynthesisTemplateEntity.saveInTx(templateList);
    }

    @Background
    protected void getCachedFromDB(){
        List<SynthesisTemplateEntity> templateList = SynthesisTemplateEntity.find(SynthesisTemplateEntity.class, "groupId = ?", String.valueOf(mGroupId));
        // Called on the background thread; updateTemplateList is @UiThread, so mList is changed on
        // the UI thread.
        updateTemplateList(templateList);
    }

    @UiThread
    protected void updateTemplateList(List<SynthesisTemplateEntity> templateList){
        mList.clear();
        mList.addAll(templateList);
        if (mAdapter != null ){
            mAdapter.notifyDataSetChanged();
        }

        // Show the cached list first, then refresh it from the server
        getTemplateList();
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
}
