/*
 * Lets the user pick a circle for a pending publish item: it lists circles page by page from the
 * server, filters them by a typed keyword, or shows the user's own circles, and tapping a circle
 * hands the publish item on to the detail screen. goSearch is the single entry point for paged
 * queries; it owns papgeNo and the isInLoading flag, and its callback either rebuilds the adapter
 * through setData or appends to it. setData also installs the scroll listener that calls goSearch
 * again for the next page until isEndOfList is set. EventBus messages can open the circle creation
 * screen with the current search text, or close this screen once a publish reaches status 1.
 */
package com.lordenix.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.models.CircleEntity;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.models.PublishStatusItem;
import com.lordenix.android.models.QueryCircleEntity;
import com.lordenix.android.models.response.MyCircleResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.KeyBoardUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.searchview.FakeSearchAdapter;
import com.lordenix.android.widgets.searchview.FakeSearchView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CircleListActivity extends BaseActivity implements FakeSearchView.OnSearchListener, View.OnClickListener {

    /**
     * Read from the launching intent and forwarded unchanged to the circle detail screen on every
     * item click.
     */
    private PublishPhotoItem publishPhotoItem;
    /**
     * Rebuilt by every setData call; load-more only runs from the scroll listener that setData
     * installs, so an adapter always exists when addData is called.
     */
    private CarAdapter carAdapter;
    private ListView circleListView;
    private TextView circle_list_toolbarTitle, suc_circle, suc_user, cancel_search;
    private Toolbar circle_list_toolbar;
    private FakeSearchView fakeSearchView;
    private  Dialog loadingDialog;
    private ImageView find_search;
    private LinearLayout recome_circle_layout, my_circle_layout;
    private RelativeLayout search_layout;
    private View succ_short_horiline, sucu_short_horiline;
    /**
     * Last page requested: set to 1 for a fresh query, incremented before a load-more request, and
     * decremented again when that request fails, so a retry asks for the same page.
     */
    private int papgeNo = 0;//查询页码
    /**
     * True while a goSearch request is in flight; goSearch ignores calls while it is set, and both
     * of its callbacks clear it.
     */
    private boolean isInLoading = false;// 针对翻页代码的控制
    /**
     * Set when a load-more page comes back null or after the user's own circles are shown; a
     * successful fresh query clears it.
     */
    private boolean isEndOfList = false; // 针对翻页代码的控制
    /**
     * Position of the last visible row, updated on every scroll and compared with the adapter's
     * last index to detect the bottom of the list.
     */
    private int visibleLastIndex;
    /**
     * Stays null until the first onSearch or return to the default list. It is handed to each new adapter as the highlight
     * keyword and reused as the query text for load-more.
     */
    private String searchContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_list);

        // Without the publish item the screen cannot forward anything, so it shows a toast and
        // returns before building any views or registering for events.
        publishPhotoItem = (PublishPhotoItem) getIntent().getSerializableExtra("key_publish_item");
        if (publishPhotoItem == null) {
            Toast.makeText(this, "录屏失败", Toast.LENGTH_SHORT).show();
            return;
        }

        circle_list_toolbar = (Toolbar) findViewById(R.id.circle_list_toolbar);
        circle_list_toolbar.setTitle("");
        setSupportActionBar(circle_list_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initView();
        initSearchView();

        circleListView = (ListView) findViewById(R.id.circle_listview);
        // The dialog is shown before the first query. goSearch sends no request when there is no
        // network, and in that case isInLoading stays false, so the dialog is dismissed here
        // instead of in a callback.
        loadingDialog= ToolUtils.showProgressDialog(this,loadingDialog);
        goSearch("", false, false);
        if (!isInLoading) {
            ToolUtils.dismissProgressDialog(loadingDialog);
        }

        EventBus.getDefault().register(this);
    }
    private void initView() {
        circle_list_toolbarTitle = (TextView) findViewById(R.id.circle_list_toolbarTitle);
        circle_list_toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        suc_circle = (TextView) findViewById(R.id.suc_circle);
        suc_user = (TextView) findViewById(R.id.suc_user);
        recome_circle_layout = (LinearLayout) findViewById(R.id.recome_circle_layout);
        my_circle_layout = (LinearLayout) findViewById(R.id.my_circle_layout);
        succ_short_horiline = (View) findViewById(R.id.succ_short_horiline);
        sucu_short_horiline = (View) findViewById(R.id.sucu_short_horiline);
        cancel_search = (TextView) findViewById(R.id.cancel_search);
        find_search = (ImageView) findViewById(R.id.find_search);
        search_layout = (RelativeLayout) findViewById(R.id.search_layout);

        recome_circle_layout.setOnClickListener(this);
        my_circle_layout.setOnClickListener(this);
        cancel_search.setOnClickListener(this);
        find_search.setOnClickListener(this);
    }
    /**
     * Requests one page of circles matching content, which is empty for the unfiltered list.
     * loadMore chooses between appending the next page to the current adapter and replacing the
     * list with page 1; isUserSearch is passed on to the adapter. Example: after page 2, a
     * load-more asks for page 3, and if that request fails papgeNo goes back to 2.
     */
    private void goSearch(String content, final boolean loadMore, final boolean isUserSearch) {
        if (DeviceUtils.CheckNetwork(this) && !isInLoading) {
            isInLoading = true;
            if (loadMore) {
                papgeNo++;
            } else {
                papgeNo = 1;
            }
            RetrofitFactory.getService(this).getCircleListByForRecord(papgeNo, content, new Callback<QueryCircleEntity>() {
                @Override
                public void success(QueryCircleEntity queryCircleEntity, Response response) {
                    // Only return code "100" changes the list; any other code is only logged, but
                    // the loading flag and the dialog are still reset below.
                    if ("100".equals(queryCircleEntity.getRetCode())) {
                        List<CircleEntity> result = queryCircleEntity.getResult();
                        if (loadMore) {
                            // A null page marks the end of the list, so the scroll listener stops
                            // requesting more.
                            if (result != null) {
                                carAdapter.addData(result, isUserSearch);
                                isEndOfList = false;
                            } else {
                                isEndOfList = true;
                            }
                        } else {
                            isEndOfList = false;
                            // A fresh query always rebuilds the adapter; with a null result an
                            // empty list is shown along with a toast.
                            if (result != null) {
                                setData(result, isUserSearch);
                            } else {
                                List<CircleEntity> result1 = new ArrayList<CircleEntity>();
                                setData(result1, isUserSearch);
                                ToastUtil.showToast(CircleListActivity.this, "没有搜索到您要找的圈子");
                            }

                        }
                    } else {
                        L.d(queryCircleEntity.getRetMessage());
                    }
                    isInLoading = false;
                    ToolUtils.dismissProgressDialog(loadingDialog);
                }

                @Override
                public void failure(RetrofitError error) {
                    ToolUtils.dismissProgressDialog(loadingDialog);
                    isInLoading = false;
                    // Undoes the increment made before the request, so the next load-more retries
                    // the same page.
                    if (loadMore) {
                        papgeNo--;
                    }
                    if (error != null && error.getMessage() != null) {
                        L.d(error.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Replaces the list with the user's own circles. With a member id of 0 no request is made and
     * the dialog is closed at once. Load-more is stopped for this list; the page number is not reset here.
     */
    private void getMyCircleList() {
        loadingDialog = ToolUtils.showProgressDialog(this, loadingDialog);
        int memberID = UserUtil.getMemberId();
        if (memberID == 0) {
            ToolUtils.dismissProgressDialog(loadingDialog);
            return;
        }
        RetrofitFactory.getService(this).getMyCircleList(memberID, new Callback<MyCircleResponse>() {
            @Override
            public void success(MyCircleResponse myCircleResponse, Response response) {
                if ("100".equals(myCircleResponse.getRetCode())) {
                    List<CircleEntity> circleEntities = myCircleResponse.getResult();
                    if (circleEntities != null) {
                        setData(circleEntities, false);
                        isEndOfList = true;
                    }
                }
                ToolUtils.dismissProgressDialog(loadingDialog);
            }

            @Override
            public void failure(RetrofitError error) {
                ToolUtils.dismissProgressDialog(loadingDialog);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Replaces the adapter instead of updating it, capturing the current searchContent as its
     * highlight keyword. The click and scroll listeners are reinstalled each time, and both read
     * carAdapter when an event fires.
     */
    private void setData(List<CircleEntity> result,boolean isUserSearch) {
        circleListView.setAdapter(null);
        carAdapter = new CarAdapter(this, result, isUserSearch,searchContent);
        circleListView.setAdapter(carAdapter);
        circleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                // Passes the chosen circle's topic id and the publish item on, then records an
                // analytics event for the tap.
                it.putExtra("key_topic_id", ((CircleEntity) carAdapter.getItem(position)).getTopicId());
                it.putExtra("key_publish_item",publishPhotoItem);
                GoPageUtil.jumpToActivity(CircleListActivity.this, CircleDetailActivity_.class, it);
                MobclickAgent.onEvent(CircleListActivity.this, "ssqz-qzzy");
            }
        });
        circleListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int itemsLastIndex = carAdapter.getCount() - 1;
                int lastIndex = itemsLastIndex;
                // Loads the next page only when scrolling has stopped with the last adapter row
                // visible. Example: with 20 rows, first visible 12 and 8 visible, visibleLastIndex
                // is 19, equal to the last index 19, so page papgeNo + 1 is requested. Load-more
                // always passes isUserSearch as false.
                if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isInLoading && !isEndOfList) {
                    goSearch(searchContent, true, false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes the soft keyboard on the search field before finishing.
                KeyBoardUtils.closeKeybord((EditText) fakeSearchView.findViewById(R.id.wrapped_search), this);
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void initSearchView() {
        fakeSearchView = (FakeSearchView) findViewById(R.id.circle_search_view);
        fakeSearchView.setOnSearchListener(this);
    }

    @Override
    public void onSearch(FakeSearchView fakeSearchView, CharSequence constraint) {
        // An empty constraint falls back to the unfiltered list; searchContent is still stored as
        // the empty string, so no keyword gets highlighted.
        searchContent = constraint.toString();
        if (!TextUtils.isEmpty(searchContent)) {
            goSearch(searchContent, false, true);
        } else {
            goSearch("", false, false);
        }
    }

    @Override
    public void onSearchHint(FakeSearchView fakeSearchView, CharSequence constraint) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_search:
                // Swaps the toolbar title for the search bar and focuses its text field with the
                // keyboard open.
                circle_list_toolbarTitle.setVisibility(View.GONE);
                search_layout.setVisibility(View.VISIBLE);
                KeyBoardUtils.openKeybord((EditText) fakeSearchView.findViewById(R.id.wrapped_search),this);
                fakeSearchView.findViewById(R.id.wrapped_search).requestFocus();
                break;
            case R.id.cancel_search:
                // Clearing searchContent before the reload makes the rebuilt adapter drop the
                // highlight and keeps later load-more pages unfiltered.
                searchContent = "";
                goSearch("", false, false);
                circle_list_toolbarTitle.setVisibility(View.VISIBLE);
                search_layout.setVisibility(View.GONE);
                KeyBoardUtils.closeKeybord((EditText) fakeSearchView.findViewById(R.id.wrapped_search), this);
                break;
            case R.id.recome_circle_layout:
                searchContent = "";
                goSearch("", false, false);
                // The two tabs restyle each other: the selected one gets the accent text color and
                // its underline, and the other is reset.
                suc_circle.setTextColor(Color.parseColor("#ffcc00"));
                succ_short_horiline.setVisibility(View.VISIBLE);
                suc_user.setTextColor(Color.parseColor("#333333"));
                sucu_short_horiline.setVisibility(View.GONE);
                break;
            case R.id.my_circle_layout:
                getMyCircleList();
                suc_user.setTextColor(Color.parseColor("#ffcc00"));
                sucu_short_horiline.setVisibility(View.VISIBLE);
                suc_circle.setTextColor(Color.parseColor("#333333"));
                succ_short_horiline.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Called on the main thread by EventBus for String events; on "circle_create_check_login" it
     * opens circle creation with the search field's current text as the title.
     */
    public void onEventMainThread(String data){
        if(data.equals("circle_create_check_login")){
            Intent it = new Intent();
            it.putExtra("CIRCLE_TITLE", fakeSearchView.getSearchText().toString());
            GoPageUtil.jumpToActivity(this, CircleCreateActivity.class, it);
        }
    }


    /**
     * Closes this screen when a publish status event with status 1 arrives; other statuses are
     * ignored.
     */
    public void onEventMainThread(PublishStatusItem item) {
        switch (item.getStatus()) {
            case 1:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * List adapter that shows each circle's logo, description and title, coloring the search
     * keyword inside the title. The keyword is fixed when the adapter is built and stays for its
     * whole life, including appended pages.
     */
    public class CarAdapter extends FakeSearchAdapter<CircleEntity> {
        private final Context context;
        private boolean isUserSearch;
        private String keyWord;

        public CarAdapter(Context context, List<CircleEntity> items,boolean isUserSearch,String keyWord) {
            super(items);
            this.context = context;
            this.isUserSearch = isUserSearch;
            this.keyWord = keyWord;
        }

        /**
         * Appends a page to the items list kept by FakeSearchAdapter and refreshes the view; the
         * caller passes only non-null pages.
         */
        public void addData(List<CircleEntity> items,boolean isUserSearch) {
            this.isUserSearch = isUserSearch;
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_list, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CircleEntity ce = (CircleEntity) getItem(position);

            String url = StringUtils.getPicHttpUrl(ce.getLogoImg());
            // A new hierarchy with rounded corners and a default logo placeholder is set on every
            // bind, so a recycled row keeps nothing from the previous circle; an empty URL clears
            // the image and leaves the placeholder.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setFadeDuration(200)
                    .setPlaceholderImage(getResources().getDrawable(R.mipmap.circle_logo_default))
                    .setRoundingParams(new RoundingParams().setCornersRadius(100))
                    .build();
            viewHolder.circle_icon.setHierarchy(hierarchy);
            if (TextUtils.isEmpty(url)) {
                viewHolder.circle_icon.setImageURI((Uri) null);
            } else {
                viewHolder.circle_icon.setImageURI(Uri.parse(url));
            }

            String desc = ce.getMemo();
            // Falls back to the recommendation text when the circle has no memo.
            if (StringUtils.isEmpty(desc))
                desc = ce.getRecommendDesc();
            viewHolder.circle_desc_tv.setText(desc);

            String title=ce.getTitle();

            // Only the first occurrence of the keyword is colored, and matching is case sensitive.
            // Example: title "abcab" with keyword "ab" colors characters 0 to 2; a null or empty
            // title or keyword sets the plain title.
            if(!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(keyWord)) {
                if (title.contains(keyWord)) {
                    int index = title.indexOf(keyWord);
                    int len = keyWord.length();
                    SpannableStringBuilder style = new SpannableStringBuilder(title);
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.title_bg)), index, index + len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    viewHolder.circle_title.setText(style);
                }else{
                    viewHolder.circle_title.setText(title);
                }
            }else{
                viewHolder.circle_title.setText(title);
            }
            return convertView;
        }

        /**
         * Caches the row's child views, so each inflated row looks them up only once.
         */
        class ViewHolder {
            SimpleDraweeView circle_icon;
            TextView topic_attention_count_tv,circle_title, circle_desc_tv;
            ViewHolder(View convertView) {
                circle_icon = (SimpleDraweeView) convertView.findViewById(R.id.circle_icon);
                topic_attention_count_tv = (TextView) convertView.findViewById(R.id.topic_attention_count_tv);
                circle_title = (TextView) convertView.findViewById(R.id.circle_title);
                circle_desc_tv = (TextView) convertView.findViewById(R.id.circle_desc_tv);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscriber that onCreate registered, so no events reach a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Returns true for a logged-in user; otherwise it opens the login screen with message and
     * returns false.
     */
    private boolean checkLogin(String message) {
        if (!UserUtil.isLogin()) {
            GoPageUtil.jumpToLogin(this, message);
            return false;
        } else
            return true;
    }
}
