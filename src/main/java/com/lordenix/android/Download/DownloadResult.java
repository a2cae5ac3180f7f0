/*
 * Carries one download event for subscribers: a status string from the constants here, the
 * download URL, and, for finished downloads, the saved file path.
 */
package com.lordenix.android.Download;

public class DownloadResult {
    public static final String UN_STARTED = "unStarted";
    public static final String PROGRESS = "progress";
    public static final String ERROR_DOWNLOAD = "error_download";
    public static final String ERROR_NET = "error_net";
    public static final String FINISH = "finish";
    public static final String FONT_DOWNLOAD = "font_download";
    public static final String APK_DOWNLOAD = "apk_download";

    public String mDownloadUrl;
    public String mSavedFile;
    /**
     * Defaults to UN_STARTED, but both constructors overwrite it with the given status.
     */
    public String mStatus = UN_STARTED;
    public String mSender;
    /**
     * For PROGRESS events the service stores the whole percentage here as text, for example "42".
     */
    public String mExtra;
    public String mAction;

    public DownloadResult(String status, String downloadUrl) {
        this.mStatus = status;
        this.mDownloadUrl = downloadUrl;
    }

    /**
     * Used for FINISH events, where the third argument is the full local path of the downloaded
     * file.
     */
    public DownloadResult(String status, String downloadUrl, String save) {
        this.mStatus = status;
        this.mDownloadUrl = downloadUrl;
        this.mSavedFile = save;
    }

    public void setSender(String sender) {
        this.mSender = sender;
    }

    public void setAction(String action){
        this.mAction = action;
    }
}
