package com.lordenix.android.models.response;

/**
 * The newest app version, as GET /home/getInitData names it. androidIgnore 0 means the update
 * may not be skipped; apkSize is the text shown in the update dialog.
 */
public class LastVersion {

    private String androidVersion;
    private String androidDesc;
    private int androidIgnore;
    private String apkSize;
    private String apkUrl;

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getAndroidDesc() {
        return androidDesc;
    }

    public int getAndroidIgnore() {
        return androidIgnore;
    }

    public String getApkSize() {
        return apkSize;
    }

    public String getApkUrl() {
        return apkUrl;
    }
}
