/*
 * Bridges page events to native actions: closing the window, storing a page count, copying text
 * with a toast, passing a title to the host, starting APK downloads, and opening a chat session
 * through an SDK. Methods that take JSON strings print and swallow parse errors. The two download
 * methods share a per-package state kept by PackageState: state 1 starts a download and moves the
 * package to state 2, and state 2 only repeats the toast.
 */
package com.lordenix.android.hybrid;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.lordenix.android.Download.DownloadThread;
import com.lordenix.android.R;
import com.lordenix.android.adapters.PackageState;
import com.lordenix.android.application.Constants;
import com.lordenix.android.utils.ToastUtil;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class JSInterfaceEvents extends JSInterface {

    // 剪贴板
    ClipboardManager myClipboard;
    int pageCount = 0;

    public JSInterfaceEvents(Activity activity, InvokeJsMethod jsMethod, Handler handler) {
        super(activity, jsMethod, handler);
    }

    @JavascriptInterface
    public void backbutton(){
        // With HybridFragment as host, this saves promotion state before dismissing.
        invoker.disMissWindow();
    }

    @JavascriptInterface
    public void update(int page) {
        // Only stored here and read back through getPageCount.
        pageCount = page;
    }

    @JavascriptInterface
    public void copy_string(String str){

        // The clipboard service is fetched once and reused.
        if (myClipboard == null){
            myClipboard  = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        }
        String copyStr = null;
        String tip = null;
        try {
            // Expects keys string and tip; getString throws on a missing key. A valid string
            // without tip still copies and shows the default toast, while a missing string leaves
            // both values null.
            JSONObject jsonObject = new JSONObject(str);
            copyStr = jsonObject.getString("string");
            tip = jsonObject.getString("tip");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Nothing is copied when parsing fails, but a toast is still shown.
        if(copyStr != null){
            ClipData clip = ClipData.newPlainText("text", copyStr);
            myClipboard.setPrimaryClip(clip);
        }

        if (tip != null){
            Toast.makeText(context, tip,Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(context, "复制成功",Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void web_title_update(String titleJson){

        String title = null;

        try {
            // Expects a title key; a missing or empty title is not forwarded to the host.
            JSONObject jsonObject = new JSONObject(titleJson);
            title = jsonObject.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(title)){
            invoker.updateTitle(title);
        }
    }

    @JavascriptInterface
    public void download_apk(String url, String flag){
        // In state 1 a notifying download to the package's APK file name starts, is tagged with
        // the flag and action apk_download, and the state becomes 2. State 2 only repeats the
        // toast; any other state does nothing.
        int currentState = PackageState.getPackageState(context, flag);
        if(currentState == 1){
            DownloadThread thread = new DownloadThread();
            String destFileName = PackageState.getApkName(flag);
            thread.startNotifyDownload(context, url, destFileName);
            thread.setSender(flag);
            thread.setAction("apk_download");
            PackageState.setPackageState(context, flag, 2);
            ToastUtil.show(context, R.string.download_apk);
        }else if(currentState == 2){
            ToastUtil.show(context, R.string.download_apk);
        }
    }

    @JavascriptInterface
    public void download_apk_notify(String jsonStr) {
        String url = null;
        String flag = null;
        String title = null;
        String icon = null;

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Keys are read in order and a throw stops the rest, so e.g. a missing notifyIcon
            // still leaves url, flag and title set.
            url = jsonObject.getString("apkUrl");
            flag = jsonObject.getString("packageName");
            title = jsonObject.getString("notifyTitle");
            icon = jsonObject.getString("notifyIcon");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the URL is required; title and icon, possibly null, are passed before
        // startNotifyDownload is called.
        if(!TextUtils.isEmpty(url)){
            int currentState = PackageState.getPackageState(context, flag);
            if(currentState == 1){
                DownloadThread thread = new DownloadThread();
                String destFileName = PackageState.getApkName(flag);
                thread.setNotificationTitle(title, icon);
                thread.startNotifyDownload(context, url, destFileName);
                thread.setSender(flag);
                thread.setAction("apk_download");
                PackageState.setPackageState(context, flag, 2);
                ToastUtil.show(context, R.string.download_apk);
            }else if(currentState == 2){
                ToastUtil.show(context, R.string.download_apk);
            }
        }
    }

    @JavascriptInterface
    public void create_qq_session(final String qq_number){

        // Posted to the handler rather than run on the bridge thread; creates an SDK instance with
        // the app id from Constants and opens a conversation with the given number.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                Tencent tencent = Tencent.createInstance(Constants.QZone_appId, context);
                tencent.startWPAConversation(context, "wpa", qq_number, "");
            }
        });
    }

    public int getPageCount() {
        return pageCount;
    }

}
