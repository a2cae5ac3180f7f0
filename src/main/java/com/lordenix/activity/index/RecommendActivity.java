/*
 * Shows a recommendation feed in pages of 12 items, where each page is one adapter row laid out as
 * a 12-cell grid inside a pull-to-refresh scroll view. ContentTask fetches a page over HTTP on a
 * background thread, parses it into Dynamic objects and cover URLs, and on the UI thread prepends
 * (refresh) or appends (more) a row in StaggeredAdapter and the matching URLs in Images. A touch
 * listener polls the scroll offset after each finger lift; once scrolling stops it asks for the
 * next page at the bottom and, a second later, calls loadBitmaps for the cells around the visible
 * row. loadBitmaps starts one BitmapWorkerTask per URL, each reading a disk cache keyed by the MD5
 * of the URL or downloading the image, then finding its ImageView by the URL tag set in getView.
 * Images must stay indexed as row*12+cell, and mDynamicIds accumulates shown ids that every
 * request sends so the server can leave them out.
 */
package com.lordenix.activity.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordenix.Helper;
import com.lordenix.activity.BaseCommonActivity;
import com.lordenix.activity.MainActivity;
import com.lordenix.activity.dynamic.DynamicDetailActivity;
import com.lordenix.android.R;
import com.lordenix.dailog.CustomDialog;
import com.lordenix.imagecache.AsyncImageLoader;
import com.lordenix.model.Dynamic;
import com.lordenix.util.FileUtil;
import com.lordenix.util.StringUtils;
import com.lordenix.util.ToastUtil;
import com.lordenix.util.ToolUtils;
import com.lordenix.widget.CustomLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted inside the tab host of MainActivity; loadingDialog, loader, pageCount, mContext,
 * mPageName and the title bar views are inherited from BaseCommonActivity.
 */
public class RecommendActivity extends BaseCommonActivity {

    /**
     * Reset to 0 when a refresh is parsed and incremented after each successful parse; requests
     * carry mDynamicIds rather than this number.
     */
    private int currentPage = 0;
    /**
     * Starts as an unexecuted placeholder, so its status is PENDING and the first
     * AddItemToContainer call passes its RUNNING check.
     */
    private ContentTask task = new ContentTask(this, 2);
    /**
     * Scroll offset in pixels recorded when scrolling settles; the left title button compares it
     * with 300 to choose refresh or scroll-to-top.
     */
    private int mScrollY = 0;
    /**
     * Comma-terminated list of ids already shown, e.g. "15,27,"; seeded from the saved value in
     * onCreate and extended only by full pages.
     */
    private StringBuffer mDynamicIds = new StringBuffer();
    /**
     * Cover URLs in display order, so cell c of row r sits at index r*12+c; loadBitmaps reads its
     * window from here.
     */
    private List<String> Images = new ArrayList<String>();
    /**
     * URLs requested by the previous loadBitmaps call, used to reset cells that scroll out of the
     * new window.
     */
    private List<String> showedImages = new ArrayList<String>();
    //每屏项目个数
    private int mVisibleItemCount = 24;
    /**
     * When true, the next full page schedules the first image load from the top; a refresh sets it
     * true again.
     */
    private boolean isFirstEnter = true;
    /**
     * Row position (rows from the top, as a fraction) measured at the last settled scroll; nowRang
     * holds its change from the previous measure.
     */
    private double now = 0.0;
    private double nowRang = 0.0;
    /**
     * Set when a fetch starts and cleared when it ends, so the delayed loading dialog appears only
     * if a fetch takes over one second.
     */
    private boolean isShowLoading = true;
    /**
     * Holds the image tasks still pending so cancelAllTasks can stop them; created at the end of
     * onCreate, hence the null check there.
     */
    private Set<BitmapWorkerTask> taskCollection;
    private int index = 0;

    /**
     * Custom layout that renders the adapter rows; setCustomAdapter is called after every accepted
     * page.
     */
    private CustomLinearLayout mAdapterView = null;
    private StaggeredAdapter mAdapter = null;
    PullToRefreshScrollView mPullRefreshScrollView;

    // 定义Handler对象
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {// 此方法在ui线程运行
            // Any arg1 not listed below is ignored.
            switch (msg.arg1) {
                case R.string.msg_not_network:
                    ToastUtil.show(RecommendActivity.this.mContext, R.string.msg_not_network);
                    break;
                case R.string.msg_not_data:
                    ToastUtil.show(RecommendActivity.this.mContext, R.string.msg_not_data);
                    break;
                case R.string.msg_getData_error:
                    ToastUtil.show(RecommendActivity.this.mContext, R.string.msg_getData_error);
                    break;
            }
        }
    };
    /**
     * Set in onCreate and used by StaggeredAdapter.getView to inflate the 12-cell row layout.
     */
    private LayoutInflater inflater;
    /**
     * Index into Images of the first cell of the visible row: floor(row position) * 12.
     */
    private int mFirstVisibleItem;

    /**
     * type 1 prepends the fetched page as a refresh and type 2 appends it; a call made while a
     * fetch is running starts nothing, so pulls and bottom hits never overlap.
     */
    private void AddItemToContainer(int pageindex, int type) {
        isShowLoading = true;
        if (task.getStatus() != AsyncTask.Status.RUNNING) {
            // The dialog is shown only if isShowLoading is still true one second later, i.e. the
            // result has not yet arrived.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowLoading) {
                        loadingDialog.show();
                    }
                }
            }, 1000);
            // Asks for 12 items and passes every id in mDynamicIds so already shown items are
            // excluded.
            String url = "http://gateway.example:8075/gateway-web/queryIndexRecommend.htm?pageSize=12&dynamicIds=" + mDynamicIds.toString();
            // A fresh ContentTask is needed each time because an AsyncTask instance can execute
            // only once.
            task = new ContentTask(this, type);
            task.execute(url);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // Restores the ids saved by an earlier session through setDynamicIds, so the first request
        // already excludes them.
        mDynamicIds = getDynamicIds();
        mPageName = "RecommendActivity";
        // Only warns; the fetch below is still attempted and parseNewsJSON checks the connection
        // again.
        if (!Helper.checkConnection(mContext)) {
            ToastUtil.show(mContext, "请检查网络链接是否正常");
        }
        mAdapterView = (CustomLinearLayout) findViewById(R.id.custom_listview);
        mAdapter = new StaggeredAdapter(this, mAdapterView);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Pulling down reloads through a type 1 fetch; pulling up just closes the indicator, since
        // loading more is driven by the touch listener below.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                AddItemToContainer(currentPage, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mPullRefreshScrollView.onRefreshComplete();
            }
        });

        // After a finger lift, polls the scroll offset until two readings match, which means any
        // fling has stopped, then handles the bottom check and image loading.
        mPullRefreshScrollView.getRefreshableView()
                .setOnTouchListener(new View.OnTouchListener() {
                    private int lastY = 0;
                    private double mVisiblePage = 0;
                    // Used as the message what code so the handler reacts only to its own polling
                    // messages.
                    private int touchEventId = -9983761;
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            final ScrollView scroller = (ScrollView) msg.obj;
                            if (msg.what == touchEventId) {
                                // Equal readings mean scrolling has stopped; otherwise the else
                                // branch stores the new offset and polls again 1 ms later.
                                if (lastY == scroller.getScrollY()) {
                                    mScrollY = scroller.getScrollY();
                                    //滚到底部后，再请求下一页数据
                                    View view = (View) scroller.getChildAt(0);
                                    // At the bottom when content height <= offset + viewport
                                    // height, e.g. 5000 <= 3800 + 1200; pending image tasks are
                                    // cancelled before the next page is requested.
                                    if (view.getMeasuredHeight() <= scroller.getScrollY()
                                            + scroller.getHeight()) {
                                        cancelAllTasks();
                                        AddItemToContainer(currentPage, 2);
                                    }
                                    //开始加载当前页的图片
                                    if (mAdapterView.getChildAt(0) != null) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The 0.01 keeps the division defined for a
                                                // zero-height row; e.g. offset 4500 with rows 3000
                                                // high gives 1.4999, floor 1, first item 12, and
                                                // loadBitmaps(12, 24) covers cells 12..35, the
                                                // visible row and the next.
                                                mVisiblePage = scroller.getScrollY() / (mAdapterView.getChildAt(0).getHeight() + 0.01);
                                                nowRang = mVisiblePage - now;
                                                now = mVisiblePage;
                                                mFirstVisibleItem = ((int) Math.floor(mVisiblePage)) * 12;
                                                loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
                                            }
                                        }, 1000);

                                    }
                                } else {
                                    // Records the offset seen now; the next poll compares against
                                    // it.
                                    handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 1);
                                    lastY = scroller.getScrollY();
                                }
                            }
                        }
                    };


                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                // Polling starts 5 ms after the finger lifts, with the scroll view
                                // as the message object.
                                handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
                                break;
                        }
                        // Returns false so the scroll view still receives the touch and scrolls
                        // normally.
                        return false;
                    }
                });
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Posted so the first fetch runs after onCreate returns rather than during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                AddItemToContainer(currentPage, 1);
            }
        });
        top_head = (TextView) findViewById(R.id.dl_head);
        btn_leftTop = (TextView) findViewById(R.id.btn_leftTop);
        btn_rightTop = (TextView) findViewById(R.id.btn_rightTop);

        btn_leftTop.setText("推荐");
        btn_rightTop.setText("我的");
        //切换到“我的”标签页
        btn_rightTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the "我的" tab only when isLogin returns true.
                if (isLogin()) {
                    MainActivity.tabHost.setCurrentTabByTag("我的");
                }
            }
        });

        //靠近顶部时刷新，否则返回顶部
        btn_leftTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Near the top (under 300 px) the refresh indicator is shown and the first 24
                // cells are reloaded; further down the view is scrolled to the top instead.
                if (mScrollY < 300) {
                    mPullRefreshScrollView.setRefreshing();
                    loadBitmaps(0, mVisibleItemCount);
                } else {
                    // The scroll is posted so it runs after the current click has been handled.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPullRefreshScrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                }
            }
        });
        taskCollection = new HashSet<BitmapWorkerTask>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Consumes every menu item without acting on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Starts the analytics page timer under mPageName; onPause ends it with the same name.
     */
    protected void onResume() {
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this.mContext);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this.mContext);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending image tasks so none of them updates views after the activity is gone.
        cancelAllTasks();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                CustomDialog.Builder builder = new CustomDialog.Builder(
                        getParent());
                builder.setMessage("你确定退出吗？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        // On confirm, reports the exit to analytics, sends the
                                        // user to the home screen, then kills this process.
                                        MobclickAgent
                                                .onKillProcess(mContext);
                                        Intent i = new Intent(Intent.ACTION_MAIN);
                                        i.addCategory(Intent.CATEGORY_HOME);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        int pid = android.os.Process.myPid();
                                        android.os.Process.killProcess(pid);
                                    }
                                })
                        .setNegativeButton("返回",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        dialog.cancel();
                                    }
                                });
                builder.create().show();
            } catch (Exception e) {
                finish();
                Log.e("Back:", e.getLocalizedMessage());
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Only reads the disk cache, keyed by the MD5 of the URL, and falls back to the placeholder;
     * downloading is left to loadBitmaps.
     */
    private void setImageView(String imageUrl, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        //读取图片
        Bitmap bitmap = FileUtil.getFile(StringUtils.MD5(imageUrl));
        // 获取到本地把图片返回
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.default_index_pic);
        }
    }

    /*******************************
     * 异步加载图片方法
     *******************************/
    public void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        try {

            for (String imageUrl : showedImages) {
                boolean haveFind = false;
                for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                    if (Images.size() > i) {
                        String url = Images.get(i);
                        if (imageUrl.equals(url)) {
                            haveFind = true;
                            break;
                        }
                    }
                }
                if (!haveFind) {
                    // Views are found by the URL tag set in getView, so a cell no longer tagged
                    // with this URL is left alone.
                    ImageView imageView = (ImageView) mAdapterView.findViewWithTag(imageUrl);
                    if (imageView != null) {
                        // Only views that currently hold a drawable are replaced, swapping the
                        // picture for the placeholder.
                        if (imageView.getDrawable() != null) {
                            imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.default_index_pic));
                        }
                    }
                }
            }
            // Asks for a collection after the old pictures have been released.
            System.gc();
            showedImages.clear();
            // A negative start is clamped to 0 for the loading pass.
            if (firstVisibleItem < 0) {
                firstVisibleItem = 0;
            }
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (Images.size() > i) {
                    Bitmap bitmap = null;
                    String imageUrl = Images.get(i);

                    // The contains check keeps showedImages free of duplicates when one URL
                    // appears in several cells.
                    if (!showedImages.contains(imageUrl)) {
                        showedImages.add(imageUrl);
                    }
                    File imageFile = null;
                    if (imageFile == null) {
                        // Each task is registered before it runs so cancelAllTasks can reach it.
                        BitmapWorkerTask task = new BitmapWorkerTask();
                        taskCollection.add(task);
                        task.execute(imageUrl);
                    } else {
                        ImageView imageView = (ImageView) mAdapterView.findViewWithTag(imageUrl);
                        if (imageView != null && bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        }
    }

    @SuppressLint("NewApi")
    /*** ************异步图片加载类************** */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private Bitmap bitmaps = null;
        private String imageUrl;

        @Override
        protected Bitmap doInBackground(String... params) {
            imageUrl = params[0];
            try {
                // The cache file name is the MD5 of the full URL, the same key setImageView reads.
                bitmaps = FileUtil.getFile(StringUtils.MD5(imageUrl));
                if (bitmaps == null) {
                    loader.downloadImage(imageUrl, false,
                            new AsyncImageLoader.ImageCallback() {
                                @Override
                                public void onImageLoaded(Bitmap imageDrawable, final String imageUrl) {
                                    bitmaps = imageDrawable;
                                    // Saves under the MD5 key so later setImageView and worker
                                    // calls find it in the cache.
                                    FileUtil.saveFile(imageDrawable, StringUtils.MD5(imageUrl), ".cache", mContext, false);
                                    ImageView imageView = (ImageView) mAdapterView.findViewWithTag(imageUrl);
                                    if (imageView != null && bitmaps != null) {
                                        imageView.setImageBitmap(bitmaps);
                                    }
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {

            }
            // Returns the cached bitmap, or whatever the callback stored before this line, or
            // null.
            return bitmaps;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Looked up by tag again here, because the view bound to this URL may have changed
            // while the task ran.
            ImageView imageView = (ImageView) mAdapterView.findViewWithTag(imageUrl);
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            // Keeps the set limited to tasks still pending; a cancelled task does not reach
            // onPostExecute, so cancelAllTasks clears the set itself.
            taskCollection.remove(this);
        }
    }

    /**
     * 取消所有正在下载或等待下载的任务
     */
    public void cancelAllTasks() {
        if (taskCollection != null) {
            for (BitmapWorkerTask task : taskCollection) {
                task.cancel(false);
            }
            taskCollection.clear();
        }
    }


    /*******************************
     * 异步获取数据方法
     *******************************/
    private class ContentTask extends AsyncTask<String, Integer, List<Dynamic>> {

        private int mType = 1;//1：下拉刷新；2：上拉获取更多
        /**
         * Per-task list, so a failed or short page never touches Images.
         */
        private List<String> mPageImages = new ArrayList<String>();
        private Context mContext;

        public ContentTask(Context context, int type) {
            super();
            mContext = context;
            mType = type;
        }

        /**
         * Changes between refresh (1) and load more (2) before the task runs.
         */
        public void setType(int type) {
            this.mType = type;
        }

        @Override
        protected List<Dynamic> doInBackground(String... params) {
            try {
                // Returns null when parsing throws IOException or runs out of memory;
                // onPostExecute then adds nothing.
                return parseNewsJSON(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Dynamic> result) {
            // Only a page of exactly 12 is shown, because each row is a 12-cell grid; e.g. 8
            // results add nothing, but the dialog and indicator below are still closed.
            if (result != null && result.size() == 12) {
                if (mType == 1) {
                    Images = mPageImages;
                    mAdapter.addItemTop(result);
                    mAdapter.notifyDataSetChanged();
                    mAdapterView.setCustomAdapter(mAdapter, true);
                } else if (mType == 2) {
                    // Appending keeps the row*12+cell indexing that loadBitmaps relies on.
                    Images.addAll(mPageImages);
                    mAdapter.addItemLast(result);
                    mAdapter.notifyDataSetChanged();
                    mAdapterView.setCustomAdapter(mAdapter, false);
                }
                // After the first accepted page, images for the first 24 cells load two seconds
                // later from the top.
                if (isFirstEnter) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            now = 0;
                            mFirstVisibleItem = 0;
                            loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
                        }
                    }, 2000);
                    isFirstEnter = false;
                }
            }

            // Runs for every result, including null, so the loading dialog never stays up and the
            // pull indicator always closes.
            isShowLoading = false;
            loadingDialog.dismiss();
            mPullRefreshScrollView.onRefreshComplete();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on the background thread and returns null when offline, an empty list when the
         * download fails, and the parsed items otherwise; a bad body or a failed retCode posts a
         * toast through msgHandler.
         */
        public List<Dynamic> parseNewsJSON(String url) throws IOException {
            List<Dynamic> dynamics = new ArrayList<Dynamic>();
            //判断网络是否可用
            if (Helper.checkConnection(mContext)) {
                String json;
                try {
                    json = Helper.getStringFromUrl(url);
                } catch (IOException e) {
                    Log.e("IOException is : ", e.toString());
                    e.printStackTrace();
                    return dynamics;
                }
                Log.d("URL = MainActiivty", url + "json:" + json);
                try {
                    // A null or empty body is reported as no data.
                    if (json != null && !"".equals(json)) {
                        JSONObject jsonString = new JSONObject(json);
                        String status = jsonString.getString("retCode");
                        // Only retCode "100" is treated as success; any other code posts the data
                        // error toast.
                        if ("100".equals(status)) {
                            // A refresh restarts paging; its image URLs replace the list in
                            // onPostExecute, as the refreshed layout holds only the new row.
                            if (mType == 1) {
                                isFirstEnter = true;
                                currentPage = 0;
                            }
                            StringBuilder pageIds = new StringBuilder();
                            // Get Json node 'result'
                            JSONArray dynamicJson = jsonString.getJSONArray("result");
                            for (int i = 0; i < dynamicJson.length(); i++) {

                                JSONObject newsInfoLeftObject = dynamicJson
                                        .getJSONObject(i);
                                Dynamic newsInfo = new Dynamic();
                                // Null ids default to 0 and a null caption or cover to an empty
                                // string, but a missing goodNum or dynamicType throws and ends
                                // parsing, keeping only the items before it.
                                newsInfo.setDynamicId(newsInfoLeftObject.isNull("dynamicId") ? 0 : newsInfoLeftObject.getInt("dynamicId"));
                                newsInfo.setMemberId(newsInfoLeftObject.isNull("memberId") ? 0 : newsInfoLeftObject.getInt("memberId"));
                                String coverUrl = newsInfoLeftObject.isNull("coverUrl") ? "" : newsInfoLeftObject.getString("coverUrl");
                                coverUrl = ToolUtils.getHttpUrl(coverUrl);
                                // Adds the size suffix with '|' when the URL already has a query
                                // and '?' otherwise, e.g. "a.jpg" becomes
                                // "a.jpg?imageView2/1/w/231/h/252"; this final string is the view
                                // tag and cache key.
                                if (coverUrl.contains("?")) {
                                    coverUrl += "|imageView2/1/w/231/h/252";
                                } else {
                                    coverUrl += "?imageView2/1/w/231/h/252";
                                }
                                newsInfo.setCoverUrl(coverUrl);
                                newsInfo.setCaption(newsInfoLeftObject
                                        .isNull("caption") ? "" : newsInfoLeftObject.getString("caption"));
                                newsInfo.setGoodNum(newsInfoLeftObject.getInt("goodNum"));
                                newsInfo.setDynamicType(StringUtils.getInt(newsInfoLeftObject.getString("dynamicType"), 1));
                                //记录已加载的dynamicId
                                pageIds.append(newsInfo.getDynamicId()).append(",");
                                dynamics.add(newsInfo);
                                mPageImages.add(coverUrl);
                            }
                            // Only a full page is shown, so only its ids are excluded from later requests.
                            if (dynamics.size() == 12) {
                                mDynamicIds.append(pageIds);
                            }
                            // The id list is saved only on the first page or after a refresh;
                            // later pages just extend it in memory.
                            if (currentPage == 0) {
                                setDynamicIds(mDynamicIds.toString());
                            }
                            // Counts every successful parse, including pages shorter than 12.
                            currentPage++;

                            // Read last, so a missing pageCount throws after the items and
                            // counters above are already set.
                            pageCount = jsonString.getInt("pageCount");
                        } else {
                            Message msg = msgHandler.obtainMessage();
                            msg.arg1 = R.string.msg_getData_error;
                            msgHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = msgHandler.obtainMessage();
                        msg.arg1 = R.string.msg_not_data;
                        msgHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cleared here too, so the delayed dialog is not shown once data is in hand.
                isShowLoading = false;
            } else {
                Message msg = msgHandler.obtainMessage();
                msg.arg1 = R.string.msg_not_network;
                msgHandler.sendMessage(msg);
                return null;
            }
            return dynamics;
        }
    }

    /**
     * Each item is one page held as a Dynamic array of 12, so getCount is the number of pages and
     * position selects a page.
     */
    public class StaggeredAdapter extends BaseAdapter {

        private Context mContext;
        private LinkedList<Dynamic[]> mInfos;
        /**
         * Set true by addItemTop and false by addItemLast.
         */
        private boolean isReflesh = true;

        public StaggeredAdapter(Context context, CustomLinearLayout xListView) {
            mContext = context;
            mInfos = new LinkedList<Dynamic[]>();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.infos_list, null);
                holder.imageView[0] = (ImageView) convertView.findViewById(R.id.news_pic0);
                holder.imageView[1] = (ImageView) convertView.findViewById(R.id.news_pic1);
                holder.imageView[2] = (ImageView) convertView.findViewById(R.id.news_pic2);
                holder.imageView[3] = (ImageView) convertView.findViewById(R.id.news_pic3);
                holder.imageView[4] = (ImageView) convertView.findViewById(R.id.news_pic4);
                holder.imageView[5] = (ImageView) convertView.findViewById(R.id.news_pic5);
                holder.imageView[6] = (ImageView) convertView.findViewById(R.id.news_pic6);
                holder.imageView[7] = (ImageView) convertView.findViewById(R.id.news_pic7);
                holder.imageView[8] = (ImageView) convertView.findViewById(R.id.news_pic8);
                holder.imageView[9] = (ImageView) convertView.findViewById(R.id.news_pic9);
                holder.imageView[10] = (ImageView) convertView.findViewById(R.id.news_pic10);
                holder.imageView[11] = (ImageView) convertView.findViewById(R.id.news_pic11);

                holder.contentTitle[0] = (TextView) convertView.findViewById(R.id.news_title0);
                holder.contentTitle[1] = (TextView) convertView.findViewById(R.id.news_title1);
                holder.contentTitle[2] = (TextView) convertView.findViewById(R.id.news_title2);
                holder.contentTitle[3] = (TextView) convertView.findViewById(R.id.news_title3);
                holder.contentTitle[4] = (TextView) convertView.findViewById(R.id.news_title4);
                holder.contentTitle[5] = (TextView) convertView.findViewById(R.id.news_title5);
                holder.contentTitle[6] = (TextView) convertView.findViewById(R.id.news_title6);
                holder.contentTitle[7] = (TextView) convertView.findViewById(R.id.news_title7);
                holder.contentTitle[8] = (TextView) convertView.findViewById(R.id.news_title8);
                holder.contentTitle[9] = (TextView) convertView.findViewById(R.id.news_title9);
                holder.contentTitle[10] = (TextView) convertView.findViewById(R.id.news_title10);
                holder.contentTitle[11] = (TextView) convertView.findViewById(R.id.news_title11);

                holder.zhanCount[0] = (TextView) convertView.findViewById(R.id.news_zhan0);
                holder.zhanCount[1] = (TextView) convertView.findViewById(R.id.news_zhan1);
                holder.zhanCount[2] = (TextView) convertView.findViewById(R.id.news_zhan21);
                holder.zhanCount[3] = (TextView) convertView.findViewById(R.id.news_zhan3);
                holder.zhanCount[4] = (TextView) convertView.findViewById(R.id.news_zhan4);
                holder.zhanCount[5] = (TextView) convertView.findViewById(R.id.news_zhan5);
                holder.zhanCount[6] = (TextView) convertView.findViewById(R.id.news_zhan6);
                holder.zhanCount[7] = (TextView) convertView.findViewById(R.id.news_zhan7);
                holder.zhanCount[8] = (TextView) convertView.findViewById(R.id.news_zhan8);
                holder.zhanCount[9] = (TextView) convertView.findViewById(R.id.news_zhan9);
                holder.zhanCount[10] = (TextView) convertView.findViewById(R.id.news_zhan10);
                holder.zhanCount[11] = (TextView) convertView.findViewById(R.id.news_zhan11);

                holder.rl_news[0] = (ImageView) convertView.findViewById(R.id.rl_news_title0);
                holder.rl_news[1] = (ImageView) convertView.findViewById(R.id.rl_news_title1);
                holder.rl_news[2] = (ImageView) convertView.findViewById(R.id.rl_news_title2);
                holder.rl_news[3] = (ImageView) convertView.findViewById(R.id.rl_news_title3);
                holder.rl_news[4] = (ImageView) convertView.findViewById(R.id.rl_news_title4);
                holder.rl_news[5] = (ImageView) convertView.findViewById(R.id.rl_news_title5);
                holder.rl_news[6] = (ImageView) convertView.findViewById(R.id.rl_news_title6);
                holder.rl_news[7] = (ImageView) convertView.findViewById(R.id.rl_news_title7);
                holder.rl_news[8] = (ImageView) convertView.findViewById(R.id.rl_news_title8);
                holder.rl_news[9] = (ImageView) convertView.findViewById(R.id.rl_news_title9);
                holder.rl_news[10] = (ImageView) convertView.findViewById(R.id.rl_news_title10);
                holder.rl_news[11] = (ImageView) convertView.findViewById(R.id.rl_news_title11);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //事件绑定
            try {
                // One intent and bundle are shared by the 12 click listeners of this binding; each
                // click writes its own dynamicId before starting the detail screen.
                final Intent intent = new Intent(mContext, DynamicDetailActivity.class);
                final Bundle bundle = new Bundle();
                for (int i = 0, j = 0; i < 12; i++) {
                    //获取对象
                    final int column = j;
                    // Reading past the end of a shorter page array throws, which ends binding in
                    // the catch below.
                    final Dynamic dynamic = mInfos.get(position)[column];
                    holder.imageView[column].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bundle.putInt("dynamicId", dynamic.getDynamicId());
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    });

                    //设置对象图片
                    try {
                        String stemp = dynamic.getCoverUrl();
                        // The cover URL becomes the view tag so loadBitmaps and BitmapWorkerTask
                        // can find this view by URL.
                        holder.imageView[column].setTag(stemp);
                        setImageView(stemp, holder.imageView[column]);
                    } catch (Exception ex) {

                    }
                    //设置点赞数
                    holder.zhanCount[column].setText("" + dynamic.getGoodNum());

                    //设置标题
                    holder.contentTitle[column].setText(dynamic.getCaption());

                    //设置视频显示标识
                    if (dynamic.getDynamicType() == 2) {
                        // Type 2 shows the badge; otherwise it is hidden, which is needed because
                        // views are reused between bindings.
                        holder.rl_news[column].setVisibility(View.VISIBLE);
                    } else if (holder.rl_news[column].getVisibility() == View.VISIBLE) {
                        holder.rl_news[column].setVisibility(View.GONE);
                    }
                    j++;
                }
                return convertView;
            } catch (Exception ex) {
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every page reports id 0.
            return 0;
        }

        /**
         * Copies the page into an array and adds it as the last row; addItemTop below adds it as
         * the first.
         */
        public void addItemLast(List<Dynamic> datas) {
            Dynamic[] infos = new Dynamic[datas.size()];
            for (int i = 0; i < datas.size(); i++) {
                infos[i] = datas.get(i);
            }
            mInfos.add(infos);
            isReflesh = false;
        }

        public void addItemTop(List<Dynamic> datas) {
            Dynamic[] infos = new Dynamic[datas.size()];
            for (int i = 0; i < datas.size(); i++) {
                infos[i] = datas.get(i);
            }
            mInfos.addFirst(infos);
            isReflesh = true;
        }

        /**
         * Holds the views of one 12-cell row, indexed by cell number.
         */
        class ViewHolder {
            ImageView[] imageView = new ImageView[12];
            TextView[] contentTitle = new TextView[12];
            TextView[] zhanCount = new TextView[12];
            TextView[] dynamicId = new TextView[12];
            ImageView[] rl_news = new ImageView[12];
        }
    }
    /**
     * 获取图片缓存的本地路径
     *
     * @param context
     * @param uniqueName 图片的唯一的URL
     * @return 图片缓存的本地路径
     */
    @SuppressLint("NewApi")
    public File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * 获取当前应用程序的版本号
     *
     * @param context
     * @return 当前应用程序的版本号
     */
    public int getAppVersion(Context context) {
        // Returns the versionCode of this package, or 1 if the package cannot be found.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * 根据URL来生成存储文件时使用的文件key值
     *
     * @param key url
     * @return 文件key值
     */
    public String hashKeyForDisk(String key) {
        // Gives the MD5 of the key bytes as 32 hex characters, or the decimal String.hashCode of
        // the key if MD5 is not available.
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * 将字节流转换为HexString字符串
     *
     * @param bytes 字节流数组
     * @return HexString字符串
     */
    private String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, and a single digit is padded,
            // e.g. -1 gives "ff" and 10 gives "0a".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

}
