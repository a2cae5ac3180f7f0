/*
 * Shows a web page named in the intent's extras inside a WebView and bridges that page to native
 * code. onCreate reads the url, the title and an optional Promotion and TopicDynamicEntity, builds
 * the views, starts loading and then registers six JavaScript interface objects. Those objects
 * call back through the InvokeJsMethod methods (callJs, disMissWindow, jumptoLogin, updateTitle).
 * Native events reach the page as javascript: URLs: keyboard show and hide, photo results, and
 * EventBus notices about login and package downloads or installs. Leaving the screen saves the
 * promotion's state.
 */
package com.lordenix.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.adapters.PackageStateChange;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.hybrid.JSInterface;
import com.lordenix.android.hybrid.JSInterfaceCamera;
import com.lordenix.android.hybrid.JSInterfaceDevice;
import com.lordenix.android.hybrid.JSInterfaceEvents;
import com.lordenix.android.hybrid.JSInterfaceGeoLocation;
import com.lordenix.android.hybrid.JSInterfaceLucky;
import com.lordenix.android.hybrid.JsInterfaceAccount;
import com.lordenix.android.models.Promotion;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.NotificationJumpHelper;
import com.lordenix.android.utils.PhotoUtil;
import com.lordenix.android.utils.PromotionUtils;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.util.StringUtils;

import de.greenrobot.event.EventBus;

public class HtmlActivity extends BaseActivity implements JSInterface.InvokeJsMethod {

	/**
	 * Extra keys that onCreate and onNewIntent read; the promotion and dynamic extras must hold
	 * Serializable objects of those types.
	 */
	public static final String HYBRID_PAGE_URL = "hybrid_url";
	public static final String HYBRID_TITLE = "hybrid_title";
	public static final String HYBRID_PROMOTION = "hybrid_promotion";
	public static final String HYBRID_DYNAMIC = "hybrid_dynamic";
	public static final String EMPTY_URL = "";
	protected Promotion promotion;
	
	protected TopicDynamicEntity dynamic;
	
	/**
	 * Created on the UI thread, so work posted to it runs there; it is shared with every JS
	 * interface and with the delayed title and screenshot tasks.
	 */
	Handler myHandler = new Handler();
	private ImageView exit_button;
	private TextView tv_title;
	private String titleString;
	public float Width;
	public float Height;
	RelativeLayout emptyLayout;
	RelativeLayout rootView;
	JSInterfaceCamera camera;
	JSInterfaceLucky lucky;
	JSInterfaceEvents events;
	private String url;
	public WebView webView;
	Dialog loadingDialog;
	/**
	 * Threshold in pixels, read from keyboard_min_height; a height gap above it counts as an open
	 * soft keyboard.
	 */
	private int keyboardHeight;
	/**
	 * Written by the layout listener and read by disMissWindow to decide whether closing must wait
	 * for the keyboard to hide.
	 */
	private boolean mIsKeyboardShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hybrid);
		Width = DisplayUtils.getScreenWidth(this);
		Height = DisplayUtils.getScreenHeight(this);
		// Paired with the unregister in onDestroy; it receives the String and PackageStateChange
		// events handled below.
		EventBus.getDefault().register(this);
		if (getIntent() != null) {
			url = getIntent().getStringExtra(HYBRID_PAGE_URL);
			titleString = getIntent().getStringExtra(HYBRID_TITLE);
			if (getIntent().hasExtra(HYBRID_PROMOTION)) {
				promotion = (Promotion) getIntent().getSerializableExtra(HYBRID_PROMOTION);
			}
			if (getIntent().hasExtra(HYBRID_DYNAMIC)) {
				dynamic = (TopicDynamicEntity) getIntent().getSerializableExtra(HYBRID_DYNAMIC);
			}
		}
		// initView must run before loadUrl, because loadUrl uses webView and emptyLayout.
		initView();
		loadUrl(url);
		initInterface();
		// The layout listener only fires on layout passes after onCreate returns, so it sees this
		// value even though it is set after the listener is installed.
		keyboardHeight = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.keyboard_min_height);
	}

	private void initView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
		toolbar.setTitle("");
		tv_title = (TextView) findViewById(R.id.detail_toolbarTitle);
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		emptyLayout.setVisibility(View.GONE);
		exit_button = (ImageView) findViewById(R.id.detail_toolbar_exit);
		exit_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disMissWindow();
			}
		});
		rootView = (RelativeLayout) findViewById(R.id.root_view);
		// Keyboard tracking is only installed on API 19 and above.
		if(Build.VERSION.SDK_INT >= 19){
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The gap is the window's full height minus this layout's height. For example,
					// 1920 minus 1100 gives 820, which is above the threshold, so the page gets
					// popkeyboard('820'). Every layout pass sends one of the two calls, even when
					// nothing changed.
					int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
					L.d("keyboard", " height diff:" + heightDiff);
					if(heightDiff > keyboardHeight){
						callJs("javascript:popkeyboard('" + heightDiff + "')");
						L.d("keyboard", " pop key board");
						mIsKeyboardShow = true;
					}else{
						callJs("javascript:hidekeyboard()");
						L.d("keyboard", " hide key board");
						mIsKeyboardShow = false;
					}
				}
			});
		}
		if (!TextUtils.isEmpty(titleString)) {
			tv_title.setText(titleString);
		}
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the events interface reports a page count above zero, the back arrow hands
				// navigation to the page's go_back(); otherwise the screen closes.
				if(events != null && events.getPageCount() > 0){
					callJs("javascript:go_back()");
				}else{
					disMissWindow();
				}
			}
		});

		webView = (WebView) findViewById(R.id.webview);
		try {
			webView.getSettings().setJavaScriptEnabled(true);
		} catch (Exception e) {
		}
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("gj-yxq")) {
					Uri uri = Uri.parse(url);
					String entityType = uri.getHost();
					String id = uri.getQueryParameter("entityId");
					String wapUrl = uri.getQueryParameter("wapUrl");
					String title = uri.getQueryParameter("wapTitle");
					NotificationJumpHelper.jumpToEntity(HtmlActivity.this, StringUtils.getInt(entityType, 0),
							StringUtils.getInt(id, 0), title, wapUrl, false);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				// Closes the progress dialog that loadUrl opened.
				ToolUtils.dismissProgressDialog(loadingDialog);
			};
		});
		// Downloads are handed to whatever app handles ACTION_VIEW for the URL.
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		webView.getSettings().setDomStorageEnabled(true);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public void loadUrl(String url) {
		// A null or empty URL swaps the WebView for the empty-state layout instead of loading
		// anything.
		if(!TextUtils.isEmpty(url)){
			loadingDialog = ToolUtils.showProgressDialog(HtmlActivity.this,
					loadingDialog);
			webView.loadUrl(url);
		}else{
			webView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The second argument to addJavascriptInterface is the global name the page uses. camera,
	 * events and lucky are kept in fields because later code reads the photo path and the page
	 * count from them. The promotion and dynamic entity are only handed to lucky when the intent
	 * carried them.
	 */
	protected void initInterface() {
		 camera = new JSInterfaceCamera(this, this,myHandler);
		 events = new JSInterfaceEvents(this, this,myHandler);
		 lucky = new JSInterfaceLucky(this, this, myHandler);
		 webView.addJavascriptInterface(camera, "camera");
		 webView.addJavascriptInterface(new JSInterfaceDevice(this, this, myHandler), "device");
		 webView.addJavascriptInterface(events, "events");
		 webView.addJavascriptInterface(new JSInterfaceGeoLocation(this, this, myHandler), "geoo");
		 webView.addJavascriptInterface(lucky, "lucky");
		 webView.addJavascriptInterface(new JsInterfaceAccount(this, this, myHandler), "account");
		 if(promotion != null){
				lucky.setPromotion(promotion, UserUtil.getMemberId());
			}
		 if (dynamic != null) {
			 lucky.setDynamicEntity(dynamic, dynamic.getEntityType());
		 }
	}

	@Override
	public void onBackPressed(){
		// The base class finishes the activity first, then the promotion state is saved.
		super.onBackPressed();
		savePromotionState();
	}

	private void savePromotionState(){
		// Nothing is saved unless a promotion is present and a user is logged in. A forced red
		// point also records its last red-point time, keyed by the activity id.
		if(promotion != null && UserUtil.isLogin()){
			if(promotion.isForceRedPoint()){
				PromotionUtils.savePromotionLastRedPointTime(this, promotion.getActivityId());
			}
			promotion.setActive();
			PromotionUtils.savePromotionState(promotion);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// In the 10003 branch the result path comes from the camera interface; in the 10004 branch
		// it is resolved from the returned content Uri. The page's showPhoto gets either the path
		// or a prompt string.
		if (requestCode == 10003) {
			if (resultCode == RESULT_OK) {
				webView.loadUrl("javascript:showPhoto('" + camera.getPhotoPath() + "')");
			} else {
				webView.loadUrl("javascript:showPhoto('Please take your photo')");
			}
		} else if (requestCode == 10004) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				webView.loadUrl("javascript:showPhoto('" + getPhotoPathFromUri(uri) + "')");
			} else {
				webView.loadUrl("javascript:showPhoto('Please select your photo')");
			}
		}
	}
	
	protected void getWebViewBitmap() {
		// Waits 5000 ms, then captures the WebView drawing and saves it as "screenshot" on a new
		// background thread.
		myHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Bitmap drawBitmp = PhotoUtil.getDrawingBitmap(webView);
						PhotoUtil.saveToLocal(drawBitmp, "screenshot");
					}
				}).start();
			}
		}, 5000);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			disMissWindow();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void callJs(String jscode) {
		// Ignored while webView is unset; the code runs as a javascript: URL in the current page.
		if (webView != null) {
			webView.loadUrl(jscode);
		}
	}

	@Override
	public void disMissWindow() {
		// If the keyboard is open, it is hidden first and finish is delayed 300 ms; otherwise the
		// activity closes at once. The promotion state is saved in both cases.
		savePromotionState();
		if(mIsKeyboardShow){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 300);
        }else{
            finish();
        }
	}
	
	@Override
	public void jumptoLogin() {
		GoPageUtil.jumpToLogin(HtmlActivity.this);
	}

	@Override
	public void updateTitle(final String title) {
		// Posting through myHandler runs setText on the UI thread, because calls from the JS
		// bridge arrive on a different thread; the title changes 500 ms later.
		myHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				tv_title.setText(title);
			}
		}, 500);
	}
	private class MyWebViewDownLoadListener implements DownloadListener {  
          
        @Override  
        public void onDownloadStart(String url, String userAgent,  
                String contentDisposition, String mimetype, long contentLength) {  
              
            Uri uri = Uri.parse(url);  
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
            startActivity(intent);  
              
        }  
  
    }  
  
	private String getPhotoPathFromUri(Uri uri) {

		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	}
	
		@Override
		protected void onDestroy() {
			EventBus.getDefault().unregister(this);
			super.onDestroy();
		}

		/**
		 * EventBus delivers String events here on the main thread; "login_success" reloads the
		 * current url so the page picks up the new login.
		 */
		public void onEventMainThread(String str) {
			L.i("Html onEventMainThread 收到的数据："+str);
			if (str.equals("login_success")) {
				loadUrl(url);
			}
		}
		
		/**
		 * Maps package actions to page callbacks with the package name: downloaded calls
		 * download_success, added or replaced calls install_success, and removed calls nothing.
		 */
		public void onEvent(PackageStateChange change) {
			L.i("Html onEventMainThread 收到的数据： package state changed");
			if(change.getAction().equals("action_package_downloaded")) {
				webView.loadUrl("javascript:download_success('" + change.getPackageName() + "')");
			}else if (change.getAction().equals("action_package_added") ||
					change.getAction().equals("action_package_replaced")) {
				webView.loadUrl("javascript:install_success('" + change.getPackageName() + "')");
			} else if (change.getAction().equals("action_package_removed")) {
				// removal needs no page update
			}
		}
		
		@Override
		protected void onNewIntent(Intent intent){
			super.onNewIntent(intent);
			if(intent != null){
				// getIntent() here still returns the intent the activity was started with, because
				// setIntent is not called. The new intent's bundle then overrides both values when
				// it is present.
				url = getIntent().getStringExtra(HYBRID_PAGE_URL);
				titleString = getIntent().getStringExtra(HYBRID_TITLE);
                Bundle bundle = intent.getExtras();
                if(bundle != null){
                	url = bundle.getString(HYBRID_PAGE_URL);
    				titleString = bundle.getString(HYBRID_TITLE);
                }
				// The promotion and dynamic entity are replaced only when the new intent carries
				// them; otherwise the previous values stay.
				if(intent.hasExtra(HYBRID_PROMOTION)){
					promotion = (Promotion)intent.getSerializableExtra(HYBRID_PROMOTION);
				}
				if(intent.hasExtra(HYBRID_DYNAMIC)){
					dynamic = (TopicDynamicEntity)intent.getSerializableExtra(HYBRID_DYNAMIC);
				}
			}
			loadUrl(url);
			if(!TextUtils.isEmpty(titleString)){
				tv_title.setText(titleString);
			}
		}
}
