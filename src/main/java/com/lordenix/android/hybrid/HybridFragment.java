/*
 * Shows a web page in a full-width dialog whose WebView talks to native code through several
 * bridge objects. onCreate reads a serialized Promotion from the arguments and stores its URL.
 * onCreateView then inflates the layout, configures the WebView, registers the bridges and loads
 * that URL. Bridges call back through callJs, disMissWindow and jumptoLogin, and post work onto
 * myHandler, whose pending messages are cleared when the view is destroyed. Camera and album
 * results come back through onActivityResult and are pushed into the page as a showPhoto call.
 */
package com.lordenix.android.hybrid;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.lordenix.android.R;
import com.lordenix.android.models.Promotion;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.NotificationJumpHelper;
import com.lordenix.android.utils.PromotionUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.util.StringUtils;

/**
 *
 * @描述: 作为弹出活动页面
 */

@SuppressLint("SetJavaScriptEnabled")
public class HybridFragment extends DialogFragment implements JSInterface.InvokeJsMethod{

    public static final String TAG = "Hybrid";

    /**
     * Null until initView assigns it, which is why callJs checks it.
     */
    public WebView webView;

    ImageButton doClose;

    protected String loadUrl;

    /**
     * Shared with every bridge object, so their posted Runnables run on the Looper of the thread
     * that constructs this fragment; cleared in onDestroyView.
     */
    protected Handler myHandler = new Handler();

    JSInterfaceCamera camera;

    JSInterfaceLucky lucky;

    protected Promotion promotion;

    public static final String PROMOTION = "promotion";


    /**
     * Static, so it outlives any one dialog; the shown code only ever sets it to true, in
     * jumptoLogin.
     */
    public static boolean needLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, promotion and loadUrl stay null and nothing is loaded later; when
        // arguments exist they must hold a Promotion under PROMOTION, since getUrl is called on it
        // without a check.
        if (getArguments() != null) {
            promotion = (Promotion) getArguments().getSerializable(PROMOTION);
            setPageUrl(promotion.getUrl());
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Drops bridge Runnables still queued so they do not run against the WebView or activity
        // after the view is gone.
        myHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 需要去除对话框的标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //自定义布局文件
        View view = inflater.inflate(R.layout.fragment_hybrid,container);
        // Order matters: initInterface and loadUrl both use webView, which only initView assigns.
        initView(view);
        initInterface();
        loadUrl(loadUrl);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads the screen width and stretches the dialog window to it; the height keeps the
        // window's current value.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        android.view.WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        int w = dm.widthPixels;
        layoutParams.width = (int)w;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    protected void initView(View view){

        doClose = (ImageButton) view.findViewById(R.id.doClose);

        doClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disMissWindow();
            }
        });

        webView = (WebView) view.findViewById(R.id.webview);

        // JavaScript must be on for the page to reach the bridges added in initInterface; an
        // exception here is swallowed and setup continues.
        try{
            webView.getSettings().setJavaScriptEnabled(true);
        }
        catch (Exception ex) {
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("gj-yxq")) {
                    Uri uri = Uri.parse(url);
                    String entityType = uri.getHost();
                    String id = uri.getQueryParameter("entityId");
                    String wapUrl = uri.getQueryParameter("wapUrl");
                    String title = uri.getQueryParameter("wapTitle");
                    NotificationJumpHelper.jumpToEntity(getActivity(), StringUtils.getInt(entityType, 0),
                            StringUtils.getInt(id, 0), title, wapUrl, false);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // Downloads are handed to whatever app handles ACTION_VIEW for the URL.
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        webView.getSettings().setDomStorageEnabled(true);
        // The web app cache is kept under the application's internal cache directory.
        String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
    }

    /**
     * Only stores the URL; it is loaded when onCreateView runs, so set it before then.
     */
    public void setPageUrl(String url){
        loadUrl = url;
    }

    public void loadUrl(String url){
        // Null or empty URLs are ignored.
        if (!TextUtils.isEmpty(url)){
            webView.loadUrl(url);
        }
    }

    /**
     * WebView自身不支持下载功能，需要添加DownloadListener方法。
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Only the URL is used; user agent, disposition, MIME type and length are ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }


    protected void initInterface(){
        // camera and lucky are kept in fields because onActivityResult reads the camera's photo
        // path and lucky must receive the promotion before registration.
        camera = new JSInterfaceCamera(getActivity(), this, myHandler);
        lucky = new JSInterfaceLucky(getActivity(), this, myHandler);

        if (promotion != null) {
            // Passes the current member id along with the promotion.
            lucky.setPromotion(promotion, UserUtil.getMemberId());
        }
        webView.addJavascriptInterface(camera, "camera");
        webView.addJavascriptInterface(new JSInterfaceDevice(getActivity(), this, myHandler), "device");
        webView.addJavascriptInterface(new JSInterfaceEvents(getActivity(), this, myHandler), "events");
        webView.addJavascriptInterface(new JSInterfaceGeoLocation(getActivity(), this, myHandler),"geoo");
        webView.addJavascriptInterface(new JSInterfaceLucky(getActivity(), this, myHandler), "lucky");
        webView.addJavascriptInterface(new JsInterfaceAccount(getActivity(), this, myHandler),"account");
        // This second registration under lucky comes after the fresh instance above, so the
        // instance holding the promotion is the one exposed under that name.
        webView.addJavascriptInterface(lucky, "lucky");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode -1 is Activity.RESULT_OK; the page gets the file path that
        // JSInterfaceCamera.takePhoto stored, or a prompt string if the user cancelled.
        if(requestCode == JSInterfaceCamera.TAKE_PHOTO){
            if(resultCode == -1){
                webView.loadUrl("javascript:showPhoto('"+camera.getPhotoPath()+"')");
            }else{
                webView.loadUrl("javascript:showPhoto('Please take your photo')");
            }
        }else if(requestCode == JSInterfaceCamera.OPEN_ALBUM){
            if(resultCode == -1){
                // The picked content URI is resolved to a file path through MediaStore; a null
                // path is concatenated as the text null.
                Uri uri = data.getData();
                webView.loadUrl("javascript:showPhoto('"+getPhotoPathFromUri(uri)+"')");
            }else{
                webView.loadUrl("javascript:showPhoto('Please select your photo')");
            }
        }
    }

    @Override
    public void callJs(String jscode) {
        // Ignored before initView has run; callers pass javascript: URLs.
        if (webView != null){
            webView.loadUrl(jscode);
        }
    }

    /**
     * Acts only for a logged-in user with a promotion: it marks the promotion active and persists
     * it, and also records the red-point time when the promotion forces one.
     */
    private void savePromotionState() {
        if (promotion != null && UserUtil.isLogin()) {

            if (promotion.isForceRedPoint()) {
                PromotionUtils.savePromotionLastRedPointTime(getActivity(), promotion.getActivityId());
            }
            promotion.setActive();
            PromotionUtils.savePromotionState(promotion);
        }
    }

    @Override
    public void disMissWindow() {
        // State is saved before dismissing; the state-loss variant lets this run even after the
        // activity has saved its instance state.
        savePromotionState();
        dismissAllowingStateLoss();
    }

    @Override
    public void jumptoLogin() {
        // Sets the static flag before opening the login screen and closing the dialog.
        needLogin = true;
        GoPageUtil.jumpToLogin(getActivity());
        dismissAllowingStateLoss();
    }

    @Override
    public void updateTitle(String title) {}

    private String getPhotoPathFromUri(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Asks only for the DATA column; a null cursor gives null, and the cursor is closed in
        // finally whether or not reading succeeds.
        Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }
}
