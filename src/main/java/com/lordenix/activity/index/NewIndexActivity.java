/*
 * Shows recommended posts in a three-column staggered grid. After onCreate, a posted Runnable
 * starts the first load, and each load runs a new ContentTask. Its background step fetches the
 * recommend URL and parses the JSON into Dynamic objects. onPostExecute then puts them at the head
 * or tail of the adapter's list. The ids already received build up in dynamicIds and go out with
 * the next request, while SGVAdapter renders positions 1 and 6 as wide two-column tiles.
 */
package com.lordenix.activity.index;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.StaggeredGridView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenix.Helper;
import com.lordenix.activity.BaseCommonActivity;
import com.lordenix.activity.MainActivity;
import com.lordenix.activity.dynamic.DynamicDetailActivity;
import com.lordenix.android.R;
import com.lordenix.android.bitmapfun.util.ImageFetcher;
import com.lordenix.dailog.LoginDailog;
import com.lordenix.model.Dynamic;
import com.lordenix.util.SPUtils;
import com.lordenix.util.StringUtils;
import com.lordenix.util.ToastUtil;
import com.lordenix.util.ToolUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewIndexActivity extends BaseCommonActivity{
    private SGVAdapter mAdapter;
    /**
     * Starts at 0 and goes up by one only after a response with retCode "100" has been fully
     * parsed.
     */
    private int currentPage = 0;
    private ImageFetcher mImageFetcher;

    /**
     * Backing list for SGVAdapter; the adapter's constructor creates it, so it must not be read
     * before mAdapter is built.
     */
    private LinkedList<Dynamic> mInfos;
    private static final String TAG = NewIndexActivity.class.getSimpleName();
    /**
     * Status of this instance is what AddItemToContainer checks before starting a load; type 2
     * means results would be appended.
     */
    ContentTask task = new ContentTask(this, 2);

    private StaggeredGridView mSGV;
    /**
     * Comma-terminated list of every dynamicId parsed so far, for example "5,9," after two items,
     * sent as the dynamicIds query parameter.
     */
    private String dynamicIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before anything touches mInfos, because the adapter constructor is what creates
        // that list.
        mAdapter = new SGVAdapter(this);

        mSGV = (StaggeredGridView) findViewById(R.id.grid);
        mSGV.setColumnCount(3);
        // Requested image size is 462 by 504 pixels (22*21 and 24*21).
        mImageFetcher = new ImageFetcher(this, 22 * 21, 24 * 21);
        mImageFetcher.setLoadingImage(R.drawable.default_index_pic);

        // Posting defers the first load until after onCreate returns on the main thread; type 1
        // makes its results go to the top of the list.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                AddItemToContainer(currentPage, 1);
            }
        });

        //Top layout
        this.top_head = (TextView) findViewById(R.id.dl_head);
        this.btn_leftTop = (TextView) this.findViewById(R.id.btn_leftTop);
        this.btn_rightTop = (TextView) this.findViewById(R.id.btn_rightTop);
        mContext = this;
        btn_leftTop.setText("推荐");
        btn_rightTop.setText("我的");
        this.btn_rightTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty stored "sign" value opens the login dialog instead of switching to the
                // user's own list.
                if (StringUtils.isEmpty(SPUtils.get(mContext, "sign", "").toString()))
                    LoginDailog.dailog(mContext);
                else {
                    Bundle bundle = new Bundle();
                    // MineActivity receives the fetch URL, the "mine" view marker and the member
                    // id through this bundle.
                    bundle.putString("fetchDateUrl", "http://api.app.example:8075/gateway-web/queryMyDynamicList.htm");
                    bundle.putString("targetView", "mine");
                    bundle.putInt("memberId", memberId);
                    MainActivity.changeTo(0, MineActivity.class, bundle);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void AddItemToContainer(int pageindex, int type) {
        // Only starts a load when the checked task is not in RUNNING state.
        if (task.getStatus() != AsyncTask.Status.RUNNING) {
            String url = "";
            // Always asks for 12 items and passes every id already received, so repeated calls
            // differ only through dynamicIds.
            url = "http://api.app.example:8075/gateway-web/queryIndexRecommend.htm" + "?"
                    + "pageSize=12&dynamicIds=" + dynamicIds;
            Log.d("MainActivity", "current url:" + url);
            // A fresh local task is needed because an AsyncTask instance can be executed only
            // once.
            ContentTask task = new ContentTask(this, type);
            // 每次运行都new一个新的AsyncTask
            task.execute(url);
        }
    }

    /**
     * 程序初始化，下载内容用的AsyncTask
     *  初始化的时候加载有关的数据
     */
    private class ContentTask extends AsyncTask<String, Integer, List<Dynamic>> {

        /**
         * Used both for the connectivity check and for showing the server's error message.
         */
        private Context mContext;
        // 1表示下拉
        // 2表示上拉
        private int mType = 1;

        public ContentTask(Context context, int type) {
            mContext = context;
            mType = type;
        }

        /**
         * 这里的String参数对应AsyncTask中的第一个参数
         * 这里的List<Dynamic>返回值对应AsyncTask的第三个参数
         * 该方法并不运行在UI线程当中，主要用于异步操作，所有在该方法中不能对UI当中的空间进行设置和修改
         * 但是可以调用publishProgress方法触发onProgressUpdate对UI进行操作
         */
        @Override
        protected List<Dynamic> doInBackground(String... params) {
            try {
                // 其中解析网络数据的工作就交给方法parseNewsJSON去完成
                return parseNewsJSON(params[0]);
            } catch (IOException e) {
                // On IOException the method returns null, which onPostExecute receives as its
                // result.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 这里的List<Dynamic>参数对应AsyncTask中的第三个参数（也就是接收doInBackground的返回值） 
         * 在doInBackground方法执行结束之后再运行，并且运行在UI线程当中 
         * 可以对UI空间进行设置
         */
        @Override
        protected void onPostExecute(List<Dynamic> result) {

            // Any type other than 1 or 2 adds nothing, but the adapter is still notified and
            // re-set.
            if (mType == 1)
                mAdapter.addItemTop(result);
            else if (mType == 2)
                mAdapter.addItemLast(result);

            mAdapter.notifyDataSetChanged();
            // The adapter is set on the grid again after every load, not just the first.
            mSGV.setAdapter(mAdapter);
            super.onPostExecute(result);
        }

        /**
         * 运行在ui线程中，在doInBackground()执行之前；
         */
        @Override
        protected void onPreExecute() {

        }

        /**
         * 网络请求返回数据
         * @param url
         * @return
         * @throws IOException
         */
        public List<Dynamic> parseNewsJSON(String url) throws IOException {                          // 这里需要对数据进行封装并输出

            // Filled item by item, so a JSONException part-way through still returns the items
            // parsed before it.
            List<Dynamic> dynamics = new ArrayList<Dynamic>();

            String json = "";

            // 首先判断网络是否能够拥有现在
            if (Helper.checkConnection(mContext)) {
                try {
                    // When there is no connection this is skipped, json stays empty and an empty
                    // list is returned.
                    json = Helper.getStringFromUrl(url);

                } catch (IOException e) {
                    Log.e("IOException is : ", e.toString());
                    e.printStackTrace();
                    return dynamics;
                }
            }
            Log.d("MainActiivty", "json:" + json);

            try {
                if (!StringUtils.isEmpty(json)) {
                    JSONObject jsonString = new JSONObject(json);
                    // "100" is the only retCode treated as success; any other value shows the
                    // server's retMessage and returns an empty list.
                    String status = jsonString.getString("retCode");

                    // 请求成功
                    if ("100".equals(status)) {
                        JSONArray dynamicJson = jsonString.getJSONArray("result");
                        for (int i = 0; i < dynamicJson.length(); i++) {
                            JSONObject newsInfoLeftObject = dynamicJson
                                    .getJSONObject(i);

                            Dynamic newsInfo = new Dynamic();
                            // dynamicId and memberId fall back to 0, and coverUrl and caption to
                            // "", when the field is JSON null.
                            newsInfo.setDynamicId(newsInfoLeftObject.isNull("dynamicId") ? 0 : newsInfoLeftObject.getInt("dynamicId"));
                            newsInfo.setMemberId(newsInfoLeftObject.isNull("memberId") ? 0 : newsInfoLeftObject.getInt("memberId"));
                            newsInfo.setCoverUrl(newsInfoLeftObject.isNull("coverUrl") ? "" : newsInfoLeftObject.getString("coverUrl"));
                            newsInfo.setCaption(newsInfoLeftObject.isNull("caption") ? "" : newsInfoLeftObject.getString("caption"));
                            // goodNum has no null check, so a missing value throws JSONException
                            // and ends the loop with the items collected so far.
                            newsInfo.setGoodNum(newsInfoLeftObject.getInt("goodNum"));
                            // dynamicType comes as a string and is converted with 1 passed as the
                            // fallback.
                            newsInfo.setDynamicType(StringUtils.getInt(newsInfoLeftObject.getString("dynamicType"), 1));
                            // The id is appended before the item is added, so even id 0 from a
                            // null field enters the list, for example "5,0,".
                            dynamicIds += newsInfo.getDynamicId() + ",";
                            dynamics.add(newsInfo);
                        }

                        setDynamicIds(dynamicIds);

                        // Reached only when the whole array parsed, so a partial page does not
                        // advance currentPage even though its ids were recorded.
                        currentPage = currentPage + 1;

                        pageCount = jsonString.getInt("pageCount");
                        return dynamics;
                    }else { // 请求失败
                        // Called from doInBackground, so the toast is requested off the UI thread.
                        ToastUtil.show(mContext, jsonString.getString("retMessage"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return dynamics;
        }
    }

    /**
     * 利用StaggeredGridView显示的主要Adapter
     */
    private final class SGVAdapter extends BaseAdapter {

        LayoutInflater mInflater;

        /**
         * Set to true by addItemTop and to false by addItemLast.
         */
        private boolean isReflesh = true;

        public SGVAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
            // Replaces the outer mInfos with an empty list each time an adapter is built.
            mInfos = new LinkedList<Dynamic>();
        }

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Must agree with the positions that getView gives span 2, so recycled views of one
            // layout are not given to the other.
            return (position == 1 || position == 6) ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 设置对应不同的显示效果
            final Dynamic dynamic = mInfos.get(position);

            View v;
            StaggeredGridView.LayoutParams layoutParam = null;
            // Positions 1 and 6 use the large layout spanning two of the three columns; all others
            // span one column.
            switch (position) {
                case 1:
                case 6:
                    v = mInflater.inflate(R.layout.element_item, parent,
                            false);
                    layoutParam = new StaggeredGridView.LayoutParams(
                            v.getLayoutParams());
                    layoutParam.span = 2;
                    break;
                default:
                    v = mInflater.inflate(R.layout.element_item_small,
                            parent, false);
                    layoutParam = new StaggeredGridView.LayoutParams(
                            v.getLayoutParams());
                    layoutParam.span = 1;
                    break;
            }
            v.setLayoutParams(layoutParam);

            ViewHolder holder;
            // A new view is inflated on every call; when convertView is given, the recycled view
            // and its saved holder are used instead.
            if (convertView == null) {
                holder = new ViewHolder();
                holder.imageView = (ImageView) v.findViewById(R.id.news_pic3);
                holder.contentTitle = (TextView) v.findViewById(R.id.news_title3);
                holder.zhanCount = (TextView) v.findViewById(R.id.news_zhan3);
                holder.rl_news = (ImageView) v.findViewById(R.id.rl_news_title3);
                v.setTag(holder);
            }else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            // The listener is set again on every bind so that a recycled view opens the Dynamic
            // now shown, not the one it showed before.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, DynamicDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("dynamicId", dynamic.getDynamicId());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
            // The cover path is turned into a full URL before ImageFetcher loads it into the tile.
            mImageFetcher.loadImage(ToolUtils.getHttpUrl(dynamic.getCoverUrl()), holder.imageView);
            holder.zhanCount.setText("" + dynamic.getGoodNum());
            holder.contentTitle.setText(dynamic.getCaption());
            // dynamicType 2 shows the extra marker, and other types hide it, because a recycled
            // view may still show it from an earlier item.
            if (dynamic.getDynamicType() == 2) {
                holder.rl_news.setVisibility(View.VISIBLE);
            }else {
                if (holder.rl_news.getVisibility() == View.VISIBLE)
                    holder.rl_news.setVisibility(View.GONE);
            }

            return v;
        }

        class ViewHolder {
            ImageView imageView;
            TextView contentTitle;
            TextView zhanCount;
            ImageView rl_news;
            TextView dynamicId;
        }

        /**
         * Appends the batch in its order; a null batch would throw here, since size() is called on
         * it.
         */
        public void addItemLast(List<Dynamic> datas) {
            for (int i = 0; i < datas.size(); i++) {
                mInfos.addLast(datas.get(i));
            }
            isReflesh = false;
        }

        /**
         * Each addFirst puts the item at the head, so the batch is walked from its end to keep
         * its order. The batch is inserted once.
         */
        public void addItemTop(List<Dynamic> datas) {
            for (int i = datas.size() - 1; i >= 0; i--) {
                mInfos.addFirst(datas.get(i));
            }
            isReflesh = true;
        }

    }

    /**
     * Only logs scroll state and positions; the switch has just a default branch, so no state
     * changes.
     */
    private StaggeredGridView.OnScrollListener mScrollListener = new StaggeredGridView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(ViewGroup view, int scrollState) {
            Log.d(TAG, "[onScrollStateChanged] scrollState:" + scrollState);
            switch (scrollState) {
                default:
                    break;
            }
        }

        @Override
        public void onScroll(ViewGroup view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            Log.d(TAG, "[onScroll] firstVisibleItem:" + firstVisibleItem
                    + " visibleItemCount:" + visibleItemCount
                    + " totalItemCount:" + totalItemCount);
        }

    };

}
