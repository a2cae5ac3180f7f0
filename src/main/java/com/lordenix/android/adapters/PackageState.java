/*
 * Records an app package's download/install state in key-value storage keyed by package name. It
 * also maps that state to a button icon and works out where the package's apk file is stored.
 * setPackageState writes the value, logs it and posts PACKAGE_STATE_CHANGED on the default
 * EventBus, so subscribers can re-read the state through getPackageState. Only the four int
 * constants are recognised by getDownloadIcon and getStateStr.
 */
package com.lordenix.android.adapters;

import android.content.Context;

import com.lordenix.android.R;
import com.lordenix.android.utils.FileUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.SPUtils;

import de.greenrobot.event.EventBus;

public class PackageState {

    /**
     * This String itself is posted as the event object, so subscribers receive it rather than a
     * typed event.
     */
    public static final String PACKAGE_STATE_CHANGED = "action_package_replaced";

    public static final int UNDOWNLOAD = 1;
    public static final int DOWNLOADING = 2;
    public static final int UNINSTALL = 3;
    public static final int INSTALLED = 4;

    public static int getPackageState(Context context,String packageName){
        // A package with no stored value reads as UNDOWNLOAD.
        return  (Integer) SPUtils.get(context, packageName, UNDOWNLOAD);
    }

    public static void setPackageState(Context context,String packageName,int state){
        SPUtils.put(context, packageName, state);
        L.d("PackageState", " package state set to:" + getStateStr(state));
        EventBus.getDefault().post(PackageState.PACKAGE_STATE_CHANGED);
    }

    public static int getDownloadIcon(Context context,String packageName){
        // Starts as the not-downloaded icon, which is also what a value outside 1–4 returns after
        // it is logged.
        int imageId = R.mipmap.xaizai_btn;
        int state  = getPackageState(context,packageName);
        if(state == PackageState.UNDOWNLOAD){
            imageId = R.mipmap.xaizai_btn;
        }else if(state == PackageState.DOWNLOADING){
            imageId = R.mipmap.xiazaizhong_btn;
        }else if(state == PackageState.UNINSTALL){
            imageId = R.mipmap.anzhuang_btn;
        }else if(state == PackageState.INSTALLED){
            imageId = R.mipmap.dakai_btn;
        }else{
            L.d("PackageState", " download icon error: packageName:" + packageName);
        }
        return imageId;
    }


    private static String getStateStr(int state){
        // Used only for logging, and any unrecognised value is shown as "STATE ERROR".
        String stateStr = "STATE ERROR";
        switch (state){
            case PackageState.UNDOWNLOAD:
                stateStr = "UNDOWNLOAD";
                break;
            case PackageState.DOWNLOADING:
                stateStr = "DOWNLOADING";
                break;
            case PackageState.UNINSTALL:
                stateStr = "UNINSTALL";
                break;
            case PackageState.INSTALLED:
                stateStr = "INSTALLED";
                break;
        }
        return stateStr;
    }

    public static String getLocalFilePath(Context context,String packageName){
        String apkName = getApkName(packageName);
        // Returns null when FileUtil reports no external directory. Otherwise it appends the
        // MD5-based apk name from getApkName to that directory.
        return FileUtil.getExternalFileDir(context) != null ? FileUtil.getExternalFileDir(context) + "/" + apkName : null;
    }

    public static String getApkName(String packageName){
        String md5 = FileUtil.md5(packageName);
        return md5 + ".apk";
    }
}
