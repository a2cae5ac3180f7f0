/*
 * A Sugar ORM record (SugarRecord) of one promoted apk, tying a dynamic id and package name to a
 * download/install state and a local apk path.
 */
package com.lordenix.android.adapters;

import com.orm.SugarRecord;

public class PromotionApkState extends SugarRecord {

    public static final int UNDOWNLOAD = 1;
    public static final int DOWNLOADING = 2;
    public static final int UNINSTALL = 3;
    public static final int INSTALLED = 4;

    /**
     * Uses the same 1–4 codes as PackageState. A new record starts at UNDOWNLOAD, with a non-null
     * package name.
     */
    private int state = UNDOWNLOAD;
    private int dynamicId;
    private String packageName = "";
    private String apkLocalPath;


    public int getState() {
        return state;
    }
    public void setState(int state) {
        this.state = state;
    }

    public int getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getApkLocalPath() {
        return apkLocalPath;
    }

    public void setApkLocalPath(String apkLocalPath) {
        this.apkLocalPath = apkLocalPath;
    }


}
