/*
 * Shows a member's own dynamics or their collection as a paged, pull-to-refresh list, and loads
 * cover images only for the rows near the scroll position. onCreate picks the endpoint and header
 * mode from the intent extras. AddItemToContainer then starts a ContentTask, whose background
 * parse fills the json and pageCount fields; onPostExecute hands json to StaggeredAdapter and
 * shows it. A touch listener waits until scrolling stops, works out the first visible row from
 * cached child heights, and calls loadBitmaps. loadBitmaps swaps images that leave the window back
 * to a placeholder and downloads the ones that enter it, matching views by their URL tag.
 */
package com.lordenix.activity.index;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordenix.Helper;
import com.lordenix.activity.BaseTabActivity;
import com.lordenix.activity.MainActivity;
import com.lordenix.activity.dynamic.DynamicDetailActivity;
import com.lordenix.android.R;
import com.lordenix.model.MineView;
import com.lordenix.util.SPUtils;
import com.lordenix.util.StringUtils;
import com.lordenix.util.ToolUtils;
import com.lordenix.widget.Count;
import com.lordenix.widget.CustomLinearLayoutB;
import com.lordenix.widget.MyImageView;
import com.lordenix.widget.UserHeader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends BaseTabActivity {
    /**
     * URLs of the images currently downloaded into views; loadBitmaps uses this list to find which
     * views to reset to the placeholder.
     */
    private List<String> showedImages;
	/**
	 * Cover URLs in the order getView produced them; loadBitmaps reads it by row position.
	 */
	private List<String> Images;
	private LinearLayout layout_empty_content;
	private TextView text_empty_content;

	private String fetchDateUrl = null;
    private String targetView = null;
    private CustomLinearLayoutB mAdapterView = null;
    /**
     * Created up front so the first getStatus check in AddItemToContainer sees a non-running task
     * instead of null.
     */
    private ContentTask task = new ContentTask(this, 2);
	private StaggeredAdapter mAdapter = null;
	private PullToRefreshScrollView mPullRefreshScrollView;
    private int mScrollY = 0;
    private int mFirstVisibleItem;
    /**
     * Number of rows, starting at the first visible one, whose images loadBitmaps keeps loaded.
     */
    private int mVisibleItemCount = 3;
    /**
     * When true, the next successful result also schedules an initial image load for the top rows.
     */
    private boolean isFirstEnter = true;
    /**
     * Pixel height of each list child by index, appended lazily on touch; summed to map a scroll
     * offset to a row.
     */
    private List<Integer> childHeight = new ArrayList<Integer>();
    private LinearLayout ll_header_header;
    private LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// pageNo, pageCount, memberId, loader, loadingDialog, mContext and the header views are
		// not declared here, so they are inherited from BaseTabActivity.
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_myzone);
		Images = new ArrayList<String>();
		showedImages = new ArrayList<String>();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// With no extras the screen falls back to the signed-in member from preferences, the
		// default list URL and the "mine" header.
		if (bundle != null) {
		    this.memberId = bundle.getInt("memberId");
		    this.fetchDateUrl = bundle.getString("fetchDateUrl");
		    this.targetView = bundle.getString("targetView");
		} else {
		    this.memberId = (Integer) SPUtils.get(getApplicationContext(), "memberId", 0);
		    this.fetchDateUrl = "http://api.example:8075/gateway-web/queryMyDynamicList.htm";
		    this.targetView = "mine";
		}
        setContentView(R.layout.user_myzone);
        layout_empty_content = (LinearLayout) findViewById(R.id.layout_empty_content);
        layout_empty_content.setVisibility(View.GONE);
        text_empty_content = (TextView) findViewById(R.id.text_empty_content);
        mAdapterView = (CustomLinearLayoutB) findViewById(R.id.custom_listview);
        mAdapter = new StaggeredAdapter(this);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // 设置pull
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			    // A pull-down starts again from page 1, so cached heights and image bookkeeping
			    // are cleared to match the rows that will be rebuilt.
			    childHeight.clear();
			    Images.clear();
                showedImages.clear();
				AddItemToContainer(1, 1);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			    // Loads the next page only while more pages remain; otherwise the pull-up spinner
			    // is simply stopped.
			    if (pageNo < pageCount) {
			        pageNo = pageNo + 1;
                    AddItemToContainer(pageNo, 2);
			    } else {
			        mPullRefreshScrollView.onRefreshComplete();
			    }
			}
		});
		// Posting the first load to the main looper runs it after onCreate returns, once the views
		// and header are set up.
		new Handler().post(new Runnable() {
			public void run() {
				AddItemToContainer(pageNo, 2);
			}
		});
		findViewById();
		mPullRefreshScrollView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			// Message identifier this listener uses to poll the scroll position.
			private int touchEventId = -9983762;
            private int lastY = 0;
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scroller = (View) msg.obj;
                    // Polls until scrolling settles: each message compares the position saved by
                    // the previous message with the current one and reposts after 1 ms while they
                    // differ. It acts only when two readings match.
                    if (msg.what == touchEventId) {
                        if (lastY == scroller.getScrollY()) {
                            mScrollY = scroller.getScrollY();
                            if (mAdapterView.getChildAt(0) != null) {
                                // Waits one more second, then walks the cumulative heights.
                                // Example: heights 400, 300, 500 and mScrollY 650 give 400 (not
                                // above 650), then 700, so row 1 is first visible. If the offset
                                // exceeds the total, the previous mFirstVisibleItem is kept.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        int lon = 0;
                                        for (int index = 0; index < childHeight.size(); index++) {
                                            lon += childHeight.get(index);
                                            if (mScrollY < lon) {
                                                mFirstVisibleItem = index;
                                                break;
                                            }
                                        }
                                        loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
                                    }
                                }, 1000);
                            }
                        } else {
                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 1);
                            lastY = scroller.getScrollY();
                        }
                    }
                }
            };
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records heights only for children added since the last touch, so indices in
                // childHeight stay aligned with child positions.
                if (mAdapterView.getChildCount() > childHeight.size()) {
                    for (int i = childHeight.size(); i < mAdapterView.getChildCount(); i++) {
                        childHeight.add(mAdapterView.getChildAt(i).getHeight());
                    }
                }
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Only finger release starts the settle polling; returning false lets the
                    // ScrollView still handle every touch.
                    handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
                    break;
                default:
                    break;
                }
                return false;
            }
        });
	}
	/**
	 * Ignores the request while a task is running. type 1 marks a pull-down reload that resets
	 * pageNo and the first-load flag. type 2 appends the given page.
	 */
	private void AddItemToContainer(int pageindex,int type) {
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			if (type == 1) {
				isFirstEnter = true;
				pageNo = pageindex;
			}
			loadingDialog.show();
			StringBuffer urlCheck = new StringBuffer(fetchDateUrl);
			urlCheck.append("?pageNo=" + pageindex).append("&memberId=" + memberId);
			try {
				// signKey is URL-encoded but sign is appended as stored.
				urlCheck.append("&signKey=" + URLEncoder.encode(SPUtils.get(mContext,"signKey","").toString(),"utf-8"));
				urlCheck.append("&sign=" + SPUtils.get(mContext,"sign","").toString());
			} catch (UnsupportedEncodingException e) {}
			// A fresh ContentTask is needed for each request because an AsyncTask instance can be
			// executed only once.
			task = new ContentTask(this, type);
			task.execute(urlCheck.toString());
		}
	}
	/**
	 * Collection mode: a titled header whose back button and title both close the activity, with
	 * matching empty-state text.
	 */
	private void initCollectionHeader() {
	    View v = inflater.inflate(R.layout.dl_head, null);
	    dl_head = (TextView) v.findViewById(R.id.dl_head);
        ImageButton btn_dlhead_top = (ImageButton) v.findViewById(R.id.btn_dlhead_top);
        dl_head.setText("收藏");
        text_empty_content.setText("暂无收藏");
        btn_dlhead_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        dl_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        ll_header_header.addView(v);
	}
	/**
	 * Own-dynamics mode: a two-button header where the left button switches MainActivity to the
	 * home tab.
	 */
	private void initMineHeader() {
	    View v = inflater.inflate(R.layout.a_right_head, null);
	    btn_leftTop = (TextView) v.findViewById(R.id.btn_leftTop);
        btn_rightTop = (TextView) v.findViewById(R.id.btn_rightTop);
        btn_leftTop.setText("推荐");
        btn_rightTop.setText("我的");
        text_empty_content.setText("暂无动态");
        btn_leftTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	MainActivity.tabHost.setCurrentTabByTag("首页");
            }
        });
        btn_rightTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Near the top (mScrollY under 300) tapping the active tab triggers a refresh;
                // further down it scrolls to the top and reloads images for the first rows
                // instead.
                if (mScrollY < 300) {
                    mPullRefreshScrollView.setRefreshing();
                } else {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ScrollView) mPullRefreshScrollView.getRefreshableView()).fullScroll(ScrollView.FOCUS_UP);
                            loadBitmaps(0, mVisibleItemCount);
                        }
                    });
                }
            }
        });
        ll_header_header.addView(v);
	}
	/**
	 * Overload with no arguments, so it does not replace Activity's findViewById(int). A null or
	 * any value other than "mine" selects the collection header.
	 */
	private void findViewById() {
	    ll_header_header = (LinearLayout)findViewById(R.id.ll_header_header);
	    if ("mine".equals(targetView)) {
	        initMineHeader();
	    } else {
	        initCollectionHeader();
	    }
	}
	/**
	 * Builds one row per JSON item from result; every clickable part opens DynamicDetailActivity
	 * for that item's dynamicId.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		private boolean isReflesh = true;
		private JSONArray result;
		class ViewHolder{
			LinearLayout ll_user_myzone_root;
			LinearLayout ll_user_myzone_header;
			LinearLayout ll_user_myzone_count;
			UserHeader userHeader;
    		Count count;
    		TextView text_caption;
    		MyImageView coverUrl;
    		LinearLayout rl_mideo_block;
    		RelativeLayout rl_slideshowView;
            ImageView iv_coverUrl_play;
		}
		public StaggeredAdapter(Context context) {
			mContext = context;
		}
		@SuppressWarnings("deprecation")
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every call, so convertView is never reused and each call
			// appends another URL to Images.
			View listView = inflater.inflate(R.layout.user_myzone_list, null);
			try {
			    
				ViewHolder holder = new ViewHolder();
	    		holder.ll_user_myzone_header = ((LinearLayout)listView.findViewById(R.id.ll_user_myzone_header));
	    		View userHeaderView = inflater.inflate(R.layout.user_myzone_header, null);
	    		holder.userHeader = new UserHeader(mContext, getApplicationContext(), userHeaderView);
                holder.ll_user_myzone_header.addView(userHeaderView);
                
	    		holder.ll_user_myzone_count = (LinearLayout)listView.findViewById(R.id.ll_user_myzone_count);
	    		View countView = inflater.inflate(R.layout.user_myzone_count, null);
    			holder.count = new Count(mContext, countView, false, getApplicationContext());
    			holder.ll_user_myzone_count.addView(countView);
    			
	    		holder.text_caption = (TextView)listView.findViewById(R.id.text_caption);
	    		holder.coverUrl = (MyImageView)listView.findViewById(R.id.slideshowView);
	    		holder.rl_mideo_block = (LinearLayout)listView.findViewById(R.id.rl_mideo_block);
                holder.iv_coverUrl_play = (ImageView)listView.findViewById(R.id.iv_coverUrl_play);
                holder.rl_slideshowView = (RelativeLayout)listView.findViewById(R.id.rl_slideshowView);
                
	    		// A JSONException in any required field stops filling the row, and the partly
	    		// filled view is still returned.
	    		JSONObject json = result.getJSONObject(position);
	    		Integer dynamicId = json.getInt("dynamicId");
    			Intent intent = new Intent(mContext,DynamicDetailActivity.class);
    			Bundle bundle = new Bundle();
    			bundle.putInt("dynamicId", dynamicId);
    			intent.putExtras(bundle);
	    		holder.userHeader.getView(loader, json);
	    		holder.count.getView(json, intent);
	    		holder.text_caption.setText(json.getString("caption"));
	    		Integer dynamicType = json.getInt("dynamicType");
	    		JSONArray mediaUrlList = null;
	    		try{
	    			mediaUrlList = json.getJSONArray("mediaUrlList");
	    		}catch(Exception e){
	    			mediaUrlList = new JSONArray();
	    		}
	    		// Sized at least 1 so list[0] can always hold the cover URL, even when
	    		// mediaUrlList is missing and replaced by an empty array.
	    		String[] list = new String[mediaUrlList.length() == 0 ? 1 : mediaUrlList.length()];
	    		list[0] = ToolUtils.getHttpUrl(json.getString("coverUrl"));
	    		class ImgClickListener implements View.OnClickListener{
    				@Override
    				public void onClick(View arg0) {
    					startActivity(intent);
    				}
    			};
    			ImgClickListener imgClickListener = new ImgClickListener();
	    		// Types other than 3 show a cover. The tag set to the image URL is what
	    		// loadBitmaps later finds with findViewWithTag, and the placeholder background
	    		// shows until a download arrives.
	    		if (dynamicType != 3) {
	    			String stemp = ToolUtils.getQNUrl(list[0], 1);
	    			Images.add(stemp);
	    			holder.coverUrl.setTag(stemp);
	    			holder.coverUrl.setBackgroundResource(R.drawable.default_pic);
	    			holder.coverUrl.setOnClickListener(imgClickListener);
	    			// Type 2 adds a play icon, but only when coverUrl is non-empty.
	    			if (dynamicType == 2) {//视频
	    			    if (!StringUtils.isEmpty(json.getString("coverUrl"))) {
	                        holder.rl_slideshowView.setVisibility(View.VISIBLE);
	                        holder.iv_coverUrl_play.setBackgroundResource(R.drawable.sy_btn_play_d);
	                        holder.iv_coverUrl_play.setVisibility(View.VISIBLE);
	                    }
	    			} else {//图片
	    			    if (list != null && list.length > 0) {
	                        holder.rl_slideshowView.setVisibility(View.VISIBLE);
                        }
	    			}
	    			holder.iv_coverUrl_play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            startActivity(intent);
                        }
                    });
	    		} else {
	    			// Type 3 rows have no cover, so they add nothing to Images.
	    			holder.coverUrl.setVisibility(View.GONE);
	    		}
	        	holder.text_caption.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return listView;
		}
		@Override
		public int getCount() {
			return result.length();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		/**
		 * Replaces the whole data set; each response's array becomes the full adapter content.
		 */
		public void setResultDate(JSONArray json) {
			result = json;
		}
	}
	/**
	 * Fetches one page on a worker thread and updates the list on the UI thread; mType carries the
	 * AddItemToContainer type into onPostExecute.
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<MineView>>{
		private Context mContext;
		private Integer mType;
		private JSONArray json;
		public ContentTask(Context context,int type){
			mContext = context;
			mType = type;
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected List<MineView> doInBackground(String... paras) {
			List<MineView> result = null;
			try{
				result = parseNewsJSON(paras[0]);
			}catch(IOException e){
				e.printStackTrace();
			}
			return  result;
		}
		@SuppressWarnings("deprecation")
        @Override
		protected void onPostExecute(List<MineView> result) {
			super.onPostExecute(result);
			// A missing or empty array, from failure, a non-"100" code or no rows, shows the
			// empty-state layout and hides the scroll view.
			if(json != null && json.length() >= 1){
				// A non-empty array with pageCount 0 is also treated as empty.
				if (pageCount == 0) {
				    mPullRefreshScrollView.onRefreshComplete();
                    layout_empty_content.setVisibility(View.VISIBLE);
                    mPullRefreshScrollView.setVisibility(View.GONE);
				    loadingDialog.dismiss();
				} else {
					mAdapter.setResultDate(json);
	                mAdapter.notifyDataSetChanged();
	                // The adapter is passed with true after a pull-down (type 1) and false after a
	                // page append (type 2).
	                if (mType == 1) {//下拉刷新
	                    mAdapterView.setCustomAdapter(mAdapter,true);//自定义adapter
	                } else if (mType == 2){//加载
	                	mAdapterView.setCustomAdapter(mAdapter,false);//自定义adapter
	                }
                    if (isFirstEnter) {//第一次加载，加载可见的图片
                    	// The 500 ms delay gives the new rows time to be laid out, so
                    	// findViewWithTag can find their image views.
                    	new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadBitmaps(0, mVisibleItemCount);
                            }
                        }, 500);
                        isFirstEnter = false;
                    }
	                mPullRefreshScrollView.onRefreshComplete();
	                loadingDialog.dismiss();
				}
			} else{
				mPullRefreshScrollView.onRefreshComplete();
				layout_empty_content.setVisibility(View.VISIBLE);
				mPullRefreshScrollView.setVisibility(View.GONE);
				loadingDialog.dismiss();
			}
		}
		public List<MineView> parseNewsJSON(String url) throws IOException {
			// Does nothing without a connection, leaving json at its previous value.
			if(Helper.checkConnection(mContext)) {
				String stringMsg = null;
				try {
					stringMsg = Helper.getStringFromUrl(url);
				} catch (Exception e) {
					Log.e("IOException is : " , e.toString());
				}
				if (stringMsg != null){
					JSONObject jsonString;
					try {
					    jsonString = new JSONObject(stringMsg);
					    String status = jsonString.getString("retCode");
					    // Only retCode "100" updates json and pageCount; a JSONException while
					    // parsing is ignored.
					    if("100".equals(status)){
		                    json = jsonString.getJSONArray("result");
		                    pageCount = jsonString.getInt("pageCount");
		                }
					} catch (JSONException e) {
					}
				}
			}
			return null;
		}
	}
	/**
	 * Works on the window of rows firstVisibleItem to firstVisibleItem+visibleItemCount-1.
	 * Example: 2 and 3 cover rows 2, 3 and 4; with only 4 URLs in Images, just rows 2 and 3 are
	 * loaded.
	 */
	public void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        try {
            // Any URL that was shown but falls outside the new window has its tagged view reset to
            // the placeholder, which releases its bitmap.
            for (String showedImage : showedImages) {
                boolean is = false;
                for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                    if (Images.size() > i) {
                        String imageUrl = Images.get(i);
                        if (showedImage.equals(imageUrl)) {
                            is = true;
                            break;
                        }
                    }
                }
                if (!is) {
                    ImageView imageView = (ImageView) mAdapterView.findViewWithTag(showedImage);
                    if (imageView != null && imageView.getDrawable() != null) {
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.default_pic));
                    }
                }
            }
            System.gc();
            // showedImages is rebuilt from the new window, so the next call resets exactly the
            // images loaded here.
            showedImages.clear();
            // The clamp applies only to the download loop; the release loop above already ran with
            // the unclamped value.
            if (firstVisibleItem < 0) {
                firstVisibleItem = 0;
            }
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (Images.size() > i) {
                    String imageUrl = Images.get(i);
                    if (!showedImages.contains(imageUrl)) {
                        showedImages.add(imageUrl);
                    }
                    ImageView imageView = (ImageView) mAdapterView.findViewWithTag(imageUrl);
                    // Rows whose views are not attached, so that findViewWithTag returns null, are
                    // recorded as shown but not downloaded.
                    if (imageView != null) {
                        loader.downloadImageSetView(imageUrl, false, imageView);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
        }
    }
}
