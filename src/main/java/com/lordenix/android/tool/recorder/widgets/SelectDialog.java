/*
 * Builds a dialog that lists launchable non-system apps, other than this app, loaded and sorted on
 * a background task, and filtered through the search view. Picking an app that has a launch intent
 * starts a task that makes sure a folder and a PNG of the app's icon exist under
 * Constants.SAVE_PATH. On the main thread, that task then increments the app's click count stored
 * in SPUtils and starts FloatActivity with the save path, the package name and the builder's
 * action. About 100 ms later it launches the picked app and calls the select listener. All view
 * and list state lives in the Builder and is bound during create().
 */
package com.lordenix.android.tool.recorder.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lordenix.android.R;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.tool.recorder.Constants;
import com.lordenix.android.tool.recorder.FloatActivity;
import com.lordenix.android.tool.recorder.adapter.AppAdapter;
import com.lordenix.android.tool.recorder.models.AppInfo;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.widgets.searchview.FakeSearchView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectDialog extends Dialog {
    public SelectDialog(Context context) {
        super(context);
    }

    public SelectDialog(Context context, int theme) {
        super(context, theme);
    }


    public static class Builder implements FakeSearchView.OnSearchListener {

        private Context context;
        private ImageView close_window;
        private FakeSearchView circle_search_view;
        private ListView listview_game;
        private AppAdapter appAdapter;
        private ImageView progress;
        /**
         * Filled on a background thread by getAppList, then read on the main thread by item
         * clicks. The adapter is built on this same list instance.
         */
        private List<AppInfo> appInfoList;

        /**
         * Becomes the action of the intent that starts FloatActivity.
         */
        private String actionFrom;

        /**
         * Called by the close icon with BUTTON_NEGATIVE; the builder does not dismiss the dialog
         * itself on that path.
         */
        private DialogInterface.OnClickListener confirm_btnClickListener;
        private DialogInterface.OnClickListener onSelectItemClickListener;

        public Builder(Context context, String actionFrom) {
            this.context = context;
            this.actionFrom = actionFrom;
        }

        public Builder setCloseButton(DialogInterface.OnClickListener confirm_btnClickListener) {
            this.confirm_btnClickListener = confirm_btnClickListener;
            return this;
        }

        public Builder setSelectItemClickLinstener(DialogInterface.OnClickListener onSelectItemClickListener){
            this.onSelectItemClickListener = onSelectItemClickListener;
            return this;
        }

        public SelectDialog create() {
            // A null context yields a null dialog, so callers have to check the result.
            if (context == null) return null;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final SelectDialog dialog = new SelectDialog(context, R.style.Tool_Recorder_select_dialog_style);

            View layout = inflater.inflate(R.layout.tool_recorder_dialog_select_game, null);

            close_window = (ImageView) layout.findViewById(R.id.close_window);
            circle_search_view = (FakeSearchView) layout.findViewById(R.id.circle_search_view);
            circle_search_view.setOnSearchListener(this);
            listview_game = (ListView) layout.findViewById(R.id.listview_game);
            progress = (ImageView) layout.findViewById(R.id.progress);

            appInfoList = new ArrayList<>();

            close_window.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirm_btnClickListener != null)
                        confirm_btnClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });

            listview_game.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position is used as an index directly into the builder's
                    // appInfoList.
                    AppInfo appInfo = appInfoList.get(position);
                    if(appInfo != null && appInfo.getStartIntent() != null){
                        new ItemClickAsyncTask(appInfo).execute();
                        dialog.dismiss();
                    }else{
                        Toast.makeText(YXQApplication.getInstance(), appInfo.getAppName()+"打开失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The loading animation starts before the list task, and onPostExecute stops it
            // whether or not any apps were found.
            startLoading();
            new GetAppListAsyncTask().execute();
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return dialog;
        }

        private class ItemClickAsyncTask extends AsyncTask<Void, Void, Void>{
            private AppInfo appInfo;
            private String path;

            private ItemClickAsyncTask(AppInfo appInfo) {
                this.appInfo = appInfo;
                // The folder is named after the app's label, so two apps with the same label share
                // one folder and one icon file.
                path = Constants.SAVE_PATH + appInfo.getAppName();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Void... params) {
                File file = new File(path);
                // The folder is created only if it is missing, and a media-scanner broadcast is
                // sent for the new path.
                if (!file.exists()){
                    file.mkdirs();

                    YXQApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://"+path)));
                    Log.d("file", "create file dir: "+ path);
                }

                File file0 = new File(Constants.SAVE_PATH +appInfo.getAppName()+".png");
                // An existing icon file is kept, so a changed app icon is not written again.
                if(!file0.exists()){
                    // Adaptive and vector icons are no BitmapDrawable: they are drawn into a bitmap.
                    Drawable icon = appInfo.getAppIcon();
                    Bitmap appIcon;
                    if (icon instanceof BitmapDrawable) {
                        appIcon = ((BitmapDrawable) icon).getBitmap();
                    } else {
                        appIcon = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(appIcon);
                        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        icon.draw(canvas);
                    }
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    appIcon.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();

                    // Write failures are only logged; the app is still launched afterwards.
                    try {
                        FileOutputStream fos = new FileOutputStream(file0);
                        try {
                            fos.write(bitmapdata);
                        } finally {
                            fos.close();
                        }
                    } catch (FileNotFoundException e) {
                        Log.d("file", e.getMessage());
                    } catch (IOException e) {
                        Log.d("file", e.getMessage());
                    }
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // The count is incremented and stored under the package name, the same key
                // getAppList reads. For example, a count of 3 is saved as 4.
                appInfo.setClickCount(appInfo.getClickCount()+1);
                SPUtils.put(context, appInfo.getPackageName(), appInfo.getClickCount());

                Intent it = new Intent();

                // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context
                // that is not an Activity.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("key_recorder_save_path", path);
                it.putExtra("key_app_info", appInfo.getPackageName());
                it.setAction(actionFrom);
                it.setClass(context, FloatActivity.class);
                context.startActivity(it);

               // This Handler is created in onPostExecute on the main thread, so it uses the main
               // looper. The picked app is launched 100 ms after FloatActivity's start request,
               // and the select listener then receives a null dialog and 0.
               new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        context.startActivity(appInfo.getStartIntent());
                        if(onSelectItemClickListener != null){
                            onSelectItemClickListener.onClick(null, 0);
                        }
                        super.handleMessage(msg);
                    }
                }.sendEmptyMessageDelayed(0, 100);
                super.onPostExecute(aVoid);
            }
        }

        public void startLoading() {
            ToolUtils.startAnimation(progress, R.drawable.loading_gray);
        }

        public void stopLoading() {
            ToolUtils.stopAnimation(progress);
        }

        class GetAppListAsyncTask extends AsyncTask<Integer, Integer, Integer> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Integer doInBackground(Integer... params) {
                // Runs off the main thread. Collections.sort uses AppInfo's natural ordering, and
                // the task returns the number of apps found.
                getAppList();
                Collections.sort(appInfoList);

                return appInfoList.size();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                // With no apps, no adapter is set, so onSearch and addDialogData then do nothing.
                if (integer > 0) {
                    appAdapter = new AppAdapter(YXQApplication.getInstance(), appInfoList);
                    listview_game.setAdapter(appAdapter);
                }
                stopLoading();
                super.onPostExecute(integer);
            }
        }

        /**
         * Data passed in before the list has finished loading is ignored.
         */
        public void addDialogData(List<AppInfo> appInfoList) {
            if (this.appAdapter != null) {
                this.appAdapter.setDatas(appInfoList);
            }
        }

        @Override
        public void onSearch(FakeSearchView searchView, CharSequence text) {
            if(appAdapter != null){
                // Filtering uses the adapter's Filter, which runs asynchronously and updates the
                // list when it finishes.
                appAdapter.getFilter().filter(text);
            }
        }

        @Override
        public void onSearchHint(FakeSearchView searchView, CharSequence text) {

        }

        private void getAppList() {

            PackageManager pm = YXQApplication.getInstance().getPackageManager();

            List<PackageInfo> packages = pm
                    .getInstalledPackages(0);

            AppInfo appinfo;

            for (PackageInfo packageInfo : packages) {

                // A zero FLAG_SYSTEM bit means a user-installed app; preinstalled apps, including
                // updated ones, keep the bit and are skipped.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {// 为0的话就是用户APP

                    String app = packageInfo.packageName;

                    Intent it = pm.getLaunchIntentForPackage(packageInfo.packageName);

                    // This app and any package without a launcher intent are left out.
                    if(app.equals(YXQApplication.getInstance().getPackageName()) || it == null)
                        continue;

                    appinfo = new AppInfo();

                    appinfo.setAppName(packageInfo.applicationInfo.loadLabel(pm)
                            .toString());

                    appinfo.setPackageName(packageInfo.packageName);

                    appinfo.setAppIcon(packageInfo.applicationInfo
                            .loadIcon(pm));

                    appinfo.setStartIntent(it);

                    // Apps that were never picked default to a count of 0.
                    int count = (int) SPUtils.get(context, packageInfo.packageName, 0);
                    appinfo.setClickCount(count);

                    appInfoList.add(appinfo);
                }
            }
        }
    }
}
