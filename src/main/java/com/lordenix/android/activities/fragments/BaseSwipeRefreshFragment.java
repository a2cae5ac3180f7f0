/*
 * Base fragment for a pull-to-refresh list built from a PullToRefreshView and an
 * ObservableRecyclerView with a footer. AndroidAnnotations injects the two views and then runs
 * setupRecyclerView. That method wires the refresh listener, the empty view and the toolbar
 * height, then calls the setAdapter and setLayoutManager hooks. The footer is inflated lazily on
 * first use and switched between a loading state and an end state, mostly through runnables posted
 * to one Handler. String events from EventBus trigger subclass hooks, and the fragment unregisters
 * from EventBus when its view is destroyed.
 */
package com.lordenix.android.activities.fragments;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.ISwipeRefreshView;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.PromotionUtils;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.widgets.observableScrollView.ObservableRecyclerView;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment
public abstract class BaseSwipeRefreshFragment extends Fragment implements ISwipeRefreshView {
    /**
     * Injected by id after the layout is bound, so it is null before setupRecyclerView runs.
     */
    @ViewById(R.id.swipe_refresh_layout)
    PullToRefreshView mSwipeRefreshLayout;
    @ViewById(R.id.scroll)
    ObservableRecyclerView recyclerView;
    RelativeLayout empty_state;
    private ImageView pull_up_anim;
    /**
     * Read from a dimension resource in setupRecyclerView and truncated to whole pixels.
     * checkIfHideFootView subtracts it from the screen height.
     */
    protected int toolbarHeight;

    protected boolean isInTouch = false;


    /**
     * Values -1 and -10 select the isChosen and isFocus modes; any other value counts as a normal
     * topic.
     */
    protected int mTopicId = -1;
    /**
     * While true, prepareRefresh rejects a pull-to-refresh.
     */
    protected boolean isNetLoading = false;
    protected boolean isDataInEnd = false;

    /**
     * Timestamps that getLastDataCreateTime and getLastDataUpdateTime format; 0 until a subclass
     * sets them.
     */
    protected long mNewCreateData = 0;
    protected long mNewUpdateData = 0;

    protected int firstVisiblePosition = 0;
    protected int firstCompleteVisiblePosition = 0;

    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * fragment, and every posted runnable runs there.
     */
    Handler handler = new Handler();

    private TextView footTv;

    private View footView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    public int getFirstCompleteVisiblePosition() {
        return firstCompleteVisiblePosition;
    }

    Runnable footerLoading = new Runnable() {
        @Override
        public void run() {
            appendFooterLoadingView();
        }
    };

    Runnable footerEnd = new Runnable() {
        @Override
        public void run() {
            appendFooterEndView(true);
        }
    };

    /**
     * Waits a further 500 ms, then scrolls up by the footer's height. For example, a 120 px footer
     * gives smoothScrollBy(0, -120). A footer of height 0 is skipped because it is not laid out.
     */
    Runnable smoothHidefooterEnd = new Runnable() {
        @Override
        public void run() {
            //延迟500ms后向上滚动footer的高度
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(footView != null && recyclerView != null
                            && footView.getHeight() > 0){
                        recyclerView.smoothScrollBy(0, - footView.getHeight());
                    }
                }
            }, 500);
        }
    };

    Runnable hideFooterEnd = new Runnable() {
        @Override
        public void run() {
            // A footer that has not been measured yet keeps its visibility.
            if(footView != null
                    && footView.getHeight() > 0){
                footView.setVisibility(View.GONE);
            }
        }
    };

    protected void appendFooterLoadingView(){
        // The footer is inflated only while the list has no footer. Later calls reuse footView,
        // pull_up_anim and footTv.
        if (recyclerView.getFooterViewsCount() == 0) {
            initFootView();
        }
        if(footView != null){
            footView.setVisibility(View.VISIBLE);
        }
        if (pull_up_anim != null) {
            startPullUpAnimation(pull_up_anim);
        }
        if (footView != null && footTv != null) {
            footTv.setText(R.string.load_inloading);
        }

    }

    private void initFootView() {
        // Without an attached activity nothing is inflated and footView stays null, so the
        // callers' null checks skip the footer updates.
        if(getActivity() != null){
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footView = inflater.inflate(R.layout.pull_up_layout, null);
            pull_up_anim = (ImageView) footView.findViewById(R.id.pull_up_anim);
            footTv = (TextView) footView.findViewById(R.id.more_data_desc);
            // The view was inflated with no parent, so its width and height have to be set here.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footView.setLayoutParams(lp);
            recyclerView.addFooterView(footView);
        }
    }

    protected void appendFooterEndView(boolean ifAni){
        if(noNeedFooter()) return;
        View view = recyclerView.getLayoutManager().findViewByPosition(0);
        // The end footer is shown only when row 0 is not laid out or has scrolled partly above the
        // top. When the first row sits fully in view, the list is treated as fitting and only a
        // log line is written.
        if(view == null || view.getTop() < 0){
            if (recyclerView.getFooterViewsCount() == 0) {
                initFootView();
            }
            if(footView != null){
                footView.setVisibility(View.VISIBLE);
            }
            if (pull_up_anim != null) {
                stopPullUpAnimation(pull_up_anim);
            }
            if (footTv != null) {
                footTv.setText(R.string.no_more_topic_in_list);
            }
            // Same delayed scroll-back as smoothHidefooterEnd, so the "no more" text shows briefly
            // and then slides out of view.
            if(ifAni){
                //延迟500ms后向上滚动footer的高度
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(footView != null && recyclerView != null
                                && footView.getHeight() > 0){
                            recyclerView.smoothScrollBy(0, - footView.getHeight());
                        }
                    }
                }, 500);

            }
        }else{
            L.d("footer", " view 0 top:" + view.getTop());
        }
    }

    //noNeed指的是如果某个列表只有少量几个元素，不需要显示footer的功能
    abstract boolean noNeedFooter();

    protected void addFooterLoading(){
        handler.post(footerLoading);
    }

    /**
     * Posts the end footer with the scroll-back animation. The boolean overload below runs at once
     * on the calling thread.
     */
    protected void addFooterEnd(){
        handler.post(footerEnd);
    }


    protected void addFooterEnd(boolean ifAni){
        appendFooterEndView(ifAni);
    }

    protected void hideFooterEnd(){
        handler.post(hideFooterEnd);
    }

    protected void smoothHideFooterEnd(){
        handler.post(smoothHidefooterEnd);
    }

    /**
     * 开始加载动画
     * @param loading
     */
    public void startPullUpAnimation(ImageView loading) {
        loading.setVisibility(View.VISIBLE);
        // The drawable must be an AnimationDrawable, or the cast on the next line throws.
        loading.setBackgroundResource(R.drawable.loading_che);
        AnimationDrawable anim = (AnimationDrawable) loading.getBackground();
        anim.start();
    }

    /**
     * 停止加载动画
     * @param loading
     */
    public void stopPullUpAnimation(ImageView loading) {
        if (loading != null) {
            AnimationDrawable anim = (AnimationDrawable) loading.getBackground();
            // Stops the animation only if one is set and running.
            if (anim != null && anim.isRunning()) {
                anim.stop();
            }
        }
    }

    @UiThread
    abstract void notifyAdapterDataSetChanged();

    protected void initEmptyView() {
        empty_state = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.empty_state_topic_list, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        empty_state.setLayoutParams(params);
        recyclerView.setEmptyView(empty_state, true);

        L.d("on view changed. topic id:" + mTopicId);
    }

    /**
     * Runs after the injected views are bound. The steps run in order: refresh listener, empty
     * view, toolbar height, then the two hooks. getActivity must be non-null here.
     */
    @AfterViews
    protected void setupRecyclerView() {
        L.d("AfterViews");
        if(mSwipeRefreshLayout != null){
            //设置下拉刷新监听事件
            mSwipeRefreshLayout.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh that comes in while loading is dropped, and the indicator is
                    // hidden at once so it does not spin.
                    if (prepareRefresh()) {
                        onRefreshStarted();
                    }else{
                        hideRefresh();
                    }
                }
            });
        }

        initEmptyView();

        toolbarHeight = (int) getActivity().getResources().getDimension(R.dimen.common_head_height);

        setAdapter();

        setLayoutManager();
    }

    protected void setAdapter() {

    }

    protected void setLayoutManager() {

    }

    protected void onRefreshStarted() {

    }

    protected void onPullUpStarted() {

    }

    /**
     * Default rule: a refresh may start only when no network load is running.
     */
    protected boolean prepareRefresh() {
        return !isNetLoading;
    }

    protected void setNetLoading(boolean flag) {
        isNetLoading = flag;
    }

    protected boolean getNetLoading() {
        return isNetLoading;
    }

    /**
     * fragment滑出屏幕后执行的操作，由于这个每个子类的实现不一样，在本类中只做基本的命令，由子类自己实现具体功能
     */
    public void onFragmentScrollOutOfScreen() {

    }

    @Override
    public void showRefresh() {
        // Posted to the handler so callers on any thread can use it. The layout is null-checked
        // because the view may be gone when the runnable runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void hideRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Called by EventBus on the posting thread. data must be non-null, since equals is called on
     * it. Strings it does not know are ignored.
     */
    @SuppressWarnings("unused")
    public void onEvent(String data) {
        L.d("base swipe refresh fragment on event: " + data);

        if (data.equals("navigation_tab_tapped") ||
                data.equals("publish_button_clicked")) {
            // 按下底部导航按钮的事件
            onFragmentScrollOutOfScreen();
        } else if (data.equals("hide_home_guide")) {
            PromotionUtils.showPromotionDialog(getActivity());
        } else if (data.equals("action_package_replaced")) {
            // 当更新apk之后，通知界面数据集更新
            notifyAdapterDataSetChanged();
        }
    }

    public RecyclerView getRecycleView() {
        return recyclerView;
    }

    /**
     * fragment被选中事件
     */
    public void onFragmentSelected() {

    }

    /**
     * 获得第一页的元素时间
     * @return
     */
    protected String getLastDataCreateTime(){
        return TimeUtils.getFormatedTime(null, mNewCreateData);
    }

    /**
     * 获得第一页的元素时间
     * @return
     */
    protected String getLastDataUpdateTime(){
        return TimeUtils.getFormatedTime(null, mNewUpdateData);
    }

    protected boolean isFocus(){
        // -10 selects focus mode, -1 selects chosen mode, and anything else is normal. For
        // example, mTopicId 5 makes isNormalFragment true.
        return mTopicId == -10;
    }

    protected boolean isChosen(){
        return mTopicId == -1;
    }

    protected boolean isNormalFragment(){
        return !isFocus() && !isChosen();
    }

    protected void checkIfHideFootView(){
        // Only attached children are summed, so this measures the laid-out rows, not the whole
        // list. A check that comes after the view was destroyed (the tabs are rebuilt at any time)
        // has no list.
        if(recyclerView != null && recyclerView.getChildCount() > 0){
            int contentHeight = 0;
            for (int i = 0; i < recyclerView.getChildCount(); i++){
                contentHeight += recyclerView.getChildAt(i).getHeight();
            }

            L.e("内容高度：" + contentHeight);
            if(getActivity() != null){
                // The available height is the screen height less the toolbar and the dip2px values
                // for 40 and 55. For example, screen 1920, toolbar 150, dip2px results 120 and 165
                // give 1485. Content of 1200 is then less than 1485, so the footer is hidden.
                int hei = DisplayUtils.getScreenHeight(getActivity()) - toolbarHeight;
                hei -= ToolUtils.dip2px(getActivity(), 40);
                hei -= ToolUtils.dip2px(getActivity(), 55);
                L.e("供显示的屏幕高度：" + hei);
                if(contentHeight - hei < 0){
                    hideFooterEnd();
                }
            }
        }
    }

}
