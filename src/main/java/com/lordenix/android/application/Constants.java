package com.lordenix.android.application;

/**
 * App-wide settings and values set at run time.
 */
public class Constants {

    /** True once the main screen exits; StartActivity clears it on a new start. */
    public static boolean isExit = false;

    /**
     * The system account "小6" that answers feedback chats. getInitData replaces these with the
     * server's systemAccount.
     */
    public static int LIU_ID = 6;
    public static String LIU_NAME = "小6";
    public static String LIU_HEADERURL = "";

    /** Key of the players' QQ group that the Me tab joins. */
    public static String QQ_group_key = "lordenix-qq-group";

    /** App credentials of the push and share services (their SDKs are stand-ins here). */
    public static final String XIAOMI_APP_ID = "lordenix-mipush-app-id";
    public static final String XIAOMI_APP_KEY = "lordenix-mipush-app-key";
    public static final String QZone_appId = "lordenix-qq-app-id";

    /** Video players cache what they play; list items play from that cache too. */
    public static final boolean VIDEO_CACHE_PLAYER = true;
    public static final boolean VIDEO_CACHE_IN_LIST = true;

    /** The "bind your game account" prompt of the user home, shown once per run. */
    public static boolean USERHOME_GAME_BIND_TOAST_SWITCH = true;

    public static void setUserhomeGameBindToastSwitch(boolean on) {
        USERHOME_GAME_BIND_TOAST_SWITCH = on;
    }
}
